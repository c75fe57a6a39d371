/*
 * Copies stored log rows into send models field by field; the row id is not carried over.
 * Serialises the models as a UTF-8 JSON array with fastjson. A null or empty row list gives an
 * empty model list, and an empty model list gives the bytes of "[]".
 */
package cn.callalin.android.core.stat.oort.util;

import cn.callalin.android.core.stat.oort.model.LogEventSendModel;
import cn.callalin.android.core.stat.oort.model.OortLogEntity;
import cn.callalin.android.core.utils.ListUtils;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 日志转换器。
 */
public class LogConverter {

    public static List<LogEventSendModel> toSendModels(List<OortLogEntity> events) {
        List<LogEventSendModel> logs = new ArrayList<LogEventSendModel>();
        if (!ListUtils.isEmpty(events)) {
            for (OortLogEntity oortLogEntity : events) {
                logs.add(new LogEventSendModel(oortLogEntity.getLogGroup(), oortLogEntity.getLogEvent(),
                        oortLogEntity.getLogProperties(), oortLogEntity.getLogTimeStamp(), oortLogEntity.getLogDuration()));
            }
        }
        return logs;
    }

    public static byte[] toJsonBytes(List<LogEventSendModel> events) throws UnsupportedEncodingException {
        if (ListUtils.isEmpty(events)) {
            // Returns the bytes of "[]", an empty JSON array, instead of handing an empty or null
            // list to fastjson.
            return "[]".getBytes("UTF-8");
        }
        return JSON.toJSON(events).toString().getBytes("UTF-8");
    }
}
