/*
 * Mutable float point; setPosition updates it in place, so one instance can follow a drag.
 */
package app.editor.cutout;

public class Point2 {
    public float x;
    public float y;

    public Point2(float x, float y){
        this.x = x;
        this.y = y;
    }
    public void setPosition(float x, float y){
        this.x = x;
        this.y = y;
    }
}
