/*
 * Wraps LitePal to load all records newest first by time, save one record, and delete one record
 * by its id.
 */
package app.data

import com.melladex.puzzle.bean.RecordBean
import org.litepal.LitePal

object RecordRepository {

    fun loadRecords(): List<RecordBean> {
        return LitePal.order("time desc").find(RecordBean::class.java)
    }

    fun saveRecord(recordBean: RecordBean) {
        recordBean.save()
    }

    fun deleteRecord(id: Long) {
        LitePal.delete(RecordBean::class.java, id)
    }
}
