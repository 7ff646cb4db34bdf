/*
 * Works out when every activity of the app has been stopped and, if the user comes back after more
 * than a minute, shows SplashActivity over the activity being started. onActivityStarted and
 * onActivityStopped keep a count of started activities. When that count falls to zero, markLeftApp
 * sets the background flag and stores the time. The next start checks that time in
 * showSplashIfAway. A second count of created activities clears the flag once every activity has
 * been destroyed.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.melladex.puzzle.ui.activities.SplashActivity

class AppForegroundTracker : Application.ActivityLifecycleCallbacks{

    /**
     * Counts activities between onStart and onStop. It is clamped at zero so an unmatched stop
     * cannot drive it negative.
     */
    private var startedCount = 0

    private var createdCount = 0

    //应用是否在后台
    private var isInBackground = false;

    // 离开app的时间
    private var leftAppTime = 0L;

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        log("onActivityCreated")
        createdCount++
    }

    override fun onActivityDestroyed(activity: Activity) {
        createdCount--
        log("onActivityDestroyed")
        // With no activity alive, the flag is cleared so the next launch is not handled as a
        // return from background.
        if (createdCount <= 0) {//当所有的activity被销毁了
            createdCount = 0
            isInBackground = false
            log("all destoryed")
        }
    }

    override fun onActivityPaused(activity: Activity) {
        log("onActivityPaused")
    }

    override fun onActivityResumed(activity: Activity) {
        log("onActivityResumed")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        log("onActivitySaveInstanceState")
    }

    override fun onActivityStarted(activity: Activity) {
        log("onActivityStarted")
        startedCount ++
        if(isInBackground){
            //说明从后台回到了前台
            showSplashIfAway(activity)
            // Cleared after the check, so only the first start after leaving can show the splash.
            isInBackground = false
        }
    }

    override fun onActivityStopped(activity: Activity) {
        log("onActivityStopped")
        startedCount --
        if(startedCount <= 0){
            startedCount = 0
            markLeftApp(activity)
        }
    }

    /**
     * 如果离开app 1分钟显示闪屏
     */
    private fun showSplashIfAway(activity: Activity){
        log("back2App")
        // Coming back straight into the splash screen does not stack a second one on top.
        if(activity is SplashActivity){
            log("repeat splash")
            return
        }
        // Example: left at 1,000,000 ms and back at 1,061,000 ms gives 61,000, which is more than
        // 60,000, so the splash opens. A gap of exactly 60,000 ms does not open it.
        if(System.currentTimeMillis() - leftAppTime > 60 * 1000){
            val intent = Intent(activity, SplashActivity::class.java)
            intent.putExtra("key_start_main", false)
            activity.startActivity(intent)
        }
    }

    private fun markLeftApp(activity: Activity){
        log("leaveApp")
        isInBackground = true
        // 记录离开app的时间
        leftAppTime = System.currentTimeMillis()
    }

    private fun log(content: String){
        Log.d(AppForegroundTracker::class.java.simpleName, content)
    }
}
