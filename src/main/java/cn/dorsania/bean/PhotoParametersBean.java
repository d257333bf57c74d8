/*
 * Crop settings, all kept as strings: x and y form the aspect ratio and width and height the
 * output size. For example, x 3, y 4, width 300 and height 400 yield a 300×400 crop.
 */
package cn.dorsania.bean;

/**
 * @Title: PhotoParametersBean
 * @Description: 裁剪照片的参数：x:y为裁剪比例，width、height为最大尺寸
 */
public class PhotoParametersBean {
    private String x;
    private String y;
    private String width;
    private String height;

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}
