/*
 * Wraps one parsed JSON reply: the constructor reads the success flag, error code and message, and
 * the getters read the data field as a typed object, a primitive with a default, a list or a paged
 * result. Dotted paths such as data.itemList are walked object by object from the root. Parse and
 * conversion failures are logged and surfaced as InternalException, which the list readers throw
 * without declaring it.
 */
package cn.callalin.android.core.api;

import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.model.PagedResult;
import cn.callalin.android.core.utils.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装API返回结果
 */
public class ApiResponse {

    public static final String TAG = "ApiResponse";

    private JSONObject jsonObject;
    private boolean success;
    private int errorCode;
    private String message;

    public ApiResponse(JSONObject jsonObject) throws InternalException {
        try {
            this.jsonObject = jsonObject;
            // A missing success or errorCode reads as false or 0 and a missing message as null; a
            // null jsonObject throws and is wrapped in InternalException.
            this.success = this.jsonObject.getBooleanValue("success");
            this.errorCode = this.jsonObject.getIntValue("errorCode");
            this.message = this.jsonObject.getString("message");
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            throw new InternalException(e);
        }
    }

    public <T> PagedResult<T> parseFetchMoreResponse(Class<T> classOfT) throws InternalException {
        try {
            PagedResult<T> pagedResult = new PagedResult<T>();
            JSONObject data = jsonObject.getJSONObject("data");
            Boolean hasMore = data.getBoolean("hasMore");
            // A reply without hasMore is treated as having more pages, so finished stays false.
            if (hasMore == null) {
                hasMore = true;
            }
            pagedResult.setItems(this.<T>getDataArray("data.itemList", classOfT));
            // A missing pageCount gives 0.
            pagedResult.setCount(data.getIntValue("pageCount"));
            pagedResult.setFinished(!hasMore);
            pagedResult.setLabel(data.getString("cursor"));
            return pagedResult;
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            // An InternalException from getDataArray is rethrown as it is rather than wrapped a
            // second time.
            if (e instanceof InternalException) {
                throw (InternalException) e;
            }
            throw new InternalException(e);
        }
    }

    public void copyFromOtherResponse(ApiResponse response) {
        // Shares the other response's JSONObject rather than copying it.
        this.jsonObject = response.getJsonObject();
        this.success = response.isSuccess();
        this.errorCode = response.getErrorCode();
        this.message = response.getMessage();
    }

    public JSONObject getJsonObject() {
        return this.jsonObject;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public <T> T getData(Class<T> clazz) throws InternalException {
        return getData("data", clazz);
    }

    public int getData(int defValue) throws InternalException {
        try {
            Integer data = jsonObject.getInteger("data");
            return data == null ? defValue : data;
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            throw new InternalException(e);
        }
    }

    public long getData(long defValue) throws InternalException {
        try {
            Long data = jsonObject.getLong("data");
            return data == null ? defValue : data;
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            throw new InternalException(e);
        }
    }

    public double getData(double defValue) throws InternalException {
        try {
            Double data = jsonObject.getDouble("data");
            // NaN is also replaced by the default, unlike in the other primitive getters.
            return data == null || data.isNaN() ? defValue : data;
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            throw new InternalException(e);
        }
    }

    public float getData(float defValue) throws InternalException {
        try {
            Float data = jsonObject.getFloat("data");
            return data == null ? defValue : data;
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            throw new InternalException(e);
        }
    }

    public boolean getData(boolean defValue) throws InternalException {
        try {
            Boolean data = jsonObject.getBoolean("data");
            return data == null ? defValue : data;
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            throw new InternalException(e);
        }
    }

    public String getData(String defValue) throws InternalException {
        try {
            String data = jsonObject.getString("data");
            return data == null ? defValue : data;
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            throw new InternalException(e);
        }
    }

    /**
     * Reads data itself as the array, whereas getDataArray(Class) reads data.itemList.
     */
    public <T> List<T> getList(Class<T> clazz) {
        return getDataArray("data", clazz);
    }

    public <T> T getData(String path, Class<T> clazz) throws InternalException {
        try {
            // Every segment, including the last, must be an object: for data.user the loop reads
            // root.data and then its user, and converts that; a missing middle segment gives null,
            // the next step fails, and that failure becomes InternalException.
            String[] ps = path.split("\\.");
            JSONObject o = jsonObject;
            for (String p : ps) {
                o = o.getJSONObject(p);
            }
            return JSON.toJavaObject(o, clazz);
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            throw new InternalException(e);
        }
    }

    public JSONObject getData() throws InternalException {
        try {
            return jsonObject.getJSONObject("data");
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            throw new InternalException(e);
        }
    }

    public <T> List<T> getDataArray(Class<T> clazz) {
        return getDataArray("data.itemList", clazz);
    }

    public <T> List<T> getDataArray(String path, Class<T> clazz) {
        try {
            try {
                List<T> list = new ArrayList<T>();
                String[] ps = path.split("\\.");
                JSONObject o = jsonObject;
                // Walks all segments but the last as objects and reads the last one as an array:
                // for data.itemList, o becomes root.data and the array is its itemList.
                for (int i = 0; i < ps.length - 1; i++) {
                    o = o.getJSONObject(ps[i]);
                }
                JSONArray array = o.getJSONArray(ps[ps.length - 1]);
                // Each element is converted to clazz; an empty array gives an empty list, and a
                // missing one fails as InternalException.
                for (int i = 0; i < array.size(); i++) {
                    list.add(array.getObject(i, clazz));
                }
                return list;
            } catch (Exception e) {
                LogUtils.debug(TAG, e);
                throw new InternalException(e);
            }
        } catch (Throwable t) {
            // Rethrows the InternalException without a throws clause, so callers of getList and
            // getDataArray get it unchecked.
            throw sneakyThrow(t);
        }
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }
}
