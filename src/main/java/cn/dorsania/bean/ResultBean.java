/*
 * Reply returned to the H5 page as JSON with the fields status, message and data.
 */
package cn.dorsania.bean;

import cn.dorsania.util.LjGsonHelper;

/**
 * @Title: ResultBean
 * @Description: 返回给h5页面的结果
 */
public class ResultBean {
    private boolean status;
    private String message;
    private Object data;

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Sets status to true and serializes the whole object. A default Gson skips null fields, so an
     * unset message or data is absent from the output.
     */
    public String ok() {
        this.status = true;
        return LjGsonHelper.objToGson(this);
    }

    /**
     * Overwrites any earlier message; data set before this call is still serialized.
     */
    public String error(String message) {
        this.status = false;
        this.message = message;
        return LjGsonHelper.objToGson(this);
    }
}
