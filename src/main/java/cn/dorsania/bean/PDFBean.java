/*
 * Read-only holder of the PDF URL and the title-bar picture URL, each null when absent from the
 * parsed JSON.
 */
package cn.dorsania.bean;

/**
 * @Title: PDFBean
 * @Description: 查看pdf的地址及标题栏图片地址
 */
public class PDFBean {
    private String pdfUrl;
    private String titleBarImgUrl;

    public String getPdfUrl() {
        return pdfUrl;
    }

    public String getTitleBarImgUrl() {
        return titleBarImgUrl;
    }
}
