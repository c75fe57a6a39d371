/*
 * Tags returned here are subscribed one by one during PushManager.register; a null or empty list
 * adds nothing.
 */
package cn.callalin.android.push;

import java.util.List;

/**
 * 推送标签提供者，将标签返回给公共模块去注册处理。
 */
public interface PushTagProvider {

    List<String> getTags();

}
