/*
 * Common state for image filters: a display name, an index that selects the effect, an intensity,
 * and a type code. Subclasses set type in their constructors and implement filterBitmap.
 */
package app.filter;

/**
 * Desc: 滤镜基类
 */
public abstract class BaseFilter implements ImageFilter{

    /**
     * 滤镜名字
     */
    public String filterName;

    /**
     * 滤镜下标
     */
    public int filterIndex;

    /**
     * 滤镜强度
     */
    public int intensity;

    /**
     * 滤镜类型  0:照片处理  1:GPU滤镜
     */
    public int type;

    /**
     * intensity stays 0 and type stays 0 until a setter or subclass changes them.
     */
    public BaseFilter(String filterName, int filterIndex) {
        this.filterName = filterName;
        this.filterIndex = filterIndex;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    @Override
    public int getFilterIndex() {
        return filterIndex;
    }

    @Override
    public String getFilterName() {
        return filterName;
    }

    @Override
    public int getType() {
        return type;
    }
}
