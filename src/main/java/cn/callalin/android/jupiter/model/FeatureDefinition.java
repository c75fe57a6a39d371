/*
 * Holds what the server declares about one feature: its name, the FeatureValueType its values must
 * satisfy, and whether more than one value is allowed. The fields are set only in the constructor
 * and have no setters.
 */
package cn.callalin.android.jupiter.model;

import cn.callalin.android.jupiter.verify.type.FeatureValueType;

/**
 * 特征定义
 */
public class FeatureDefinition {
    private String name;

    private FeatureValueType valueType;

    private boolean multiValue;

    public FeatureDefinition(String name, FeatureValueType valueType, boolean multiValue) {
        this.name = name;
        this.valueType = valueType;
        this.multiValue = multiValue;
    }

    public String getName() {
        return name;
    }

    public FeatureValueType getValueType() {
        return valueType;
    }

    public boolean isMultiValue() {
        return multiValue;
    }
}
