/*
 * Checks a JupiterProperty against the predefined FeatureDefinitions before it is accepted. It
 * fails on the first rule broken and logs the reason at debug level.
 */
package cn.callalin.android.jupiter.verify;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.jupiter.JupiterProperties;
import cn.callalin.android.jupiter.model.FeatureDefinition;

import java.util.Map;
import java.util.Set;

public class FeatureVerifier {

    private static final String TAG = FeatureVerifier.class.getSimpleName();

    /**
     * 预定义特征列表
     */
    private final Map<String, FeatureDefinition> definitions;

    /**
     * 构造函数
     *
     * @param definitions 预定义的特征信息
     */
    public FeatureVerifier(Map<String, FeatureDefinition> definitions) {
        this.definitions = definitions;
    }

    /**
     * 验证特征的值是否“正确”，这里的“正确”是指
     * 特征必须先在 {@link #definitions} 中预定义
     *
     * @param property 待验证的特征
     * @return true：验证成功，false：验证失败
     */
    public boolean verify(JupiterProperties.JupiterProperty property) {
        // The checks run in a fixed order: missing definitions, null property, unknown key, null
        // values, too many values, then each value's type.
        if (definitions == null) {
            LogUtils.debug(TAG, "没有预定义的列表，这是异常情况，验证失败");
            return false;
        }
        if (property == null) {
            LogUtils.debug(TAG, "待验证的特征为null，验证失败");
            return false;
        }
        // Keys not declared in the definitions map are rejected outright, whatever their values.
        if (!definitions.containsKey(property.key)) {
            LogUtils.debug(TAG, "预定义列表中没有" + property.key + "");
            return false;
        }
        FeatureDefinition definition = definitions.get(property.key);
        Set<String> values = property.valuesCopy();
        if (values == null) {
            LogUtils.debug(TAG, property.key + "的值是null，验证失败");
            return false;
        }
        // For example, values {"a", "b"} pass only if the definition is multi-valued, while a
        // single value passes either way.
        if (values.size() > 1 && !definition.isMultiValue()) {
            LogUtils.debug(TAG, property.key + "有多个值，而按照预定义不应该是多值，验证失败");
            return false;
        }
        // An empty value set skips this loop and is accepted.
        for (String v : values) {
            if (!definition.getValueType().verify(property.key, v)) {
                LogUtils.debug(TAG, property.key + "" + definition.getValueType() + "");
                return false;
            }
        }
        return true;
    }
}
