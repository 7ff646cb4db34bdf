/*
 * Holds a 3x3 matrix as nine floats laid out like Android Matrix values, with entries 0 and 4 as
 * scales and 2 and 5 as translations.
 */
package app.util;

public class Matrix3 {
    public float[] values = new float[9];

    public Matrix3() {
    }

    public Matrix3(float[] values) {
        this();
        setValues(values);
    }

    public Matrix3 copy() {
        return new Matrix3(getValues());
    }

    public float[] getValues() {
        float[] ret = new float[9];
        System.arraycopy(values, 0, ret, 0, 9);
        return ret;
    }

    /**
     * Handles only axis-aligned scale plus translation, with skew and perspective set to 0,0,1;
     * scale 2 with translate 10 inverts to scale 0.5 with translate -5.
     */
    public Matrix3 invert() {
        float[] values = copy().getValues();
        float xScale = values[0];
        float yScale = values[4];
        values[0] = 1 / xScale;
        values[1] = 0;
        values[2] = -(this.values[2] / xScale);
        values[3] = 0;
        values[4] = 1 / yScale;
        values[5] = -(this.values[5] / yScale);
        values[6] = 0;
        values[7] = 0;
        values[8] = 1;
        return new Matrix3(values);
    }

    public void setValues(float[] values) {
        for (int i = 0, len = values.length; i < len; ++i) {
            this.values[i] = values[i];
        }
    }
}
