package cn.callalin.android.jupiter.model;

/**
 * One entry of res/raw/feature: a predefined feature. valueType is the ordinal of
 * FeatureValueType; multiValue is 1 for a multi-valued feature; valueOptions lists the allowed
 * values of a STATIC_STRING feature, comma separated.
 */
public class FeatureModel {

    private String featureName;
    private int valueType;
    private int multiValue;
    private String valueOptions;

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public int getValueType() {
        return valueType;
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }

    public int getMultiValue() {
        return multiValue;
    }

    public void setMultiValue(int multiValue) {
        this.multiValue = multiValue;
    }

    public String getValueOptions() {
        return valueOptions;
    }

    public void setValueOptions(String valueOptions) {
        this.valueOptions = valueOptions;
    }
}
