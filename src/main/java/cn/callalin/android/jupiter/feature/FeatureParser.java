/*
 * Turns a FeatureList from the server into a map of FeatureDefinition objects keyed by feature
 * name, which is used for verification. Each FeatureModel's integer value type is resolved by
 * ordinal into FeatureValueType. For static string types, the comma-separated options are passed
 * to the enum constant along with the feature name.
 */
package cn.callalin.android.jupiter.feature;

import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.jupiter.model.FeatureDefinition;
import cn.callalin.android.jupiter.model.FeatureList;
import cn.callalin.android.jupiter.model.FeatureModel;
import cn.callalin.android.jupiter.verify.type.FeatureValueType;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FeatureParser {

    /**
     * Returns an empty map for a null list or empty data. When two models share a name, the later
     * one replaces the earlier.
     */
    public static Map<String, FeatureDefinition> parseFeatures(FeatureList featureList) {
        Map<String, FeatureDefinition> mapping = new HashMap<>();
        if (featureList != null && !ListUtils.isEmpty(featureList.getData())) {
            for (FeatureModel model : featureList.getData()) {
                FeatureDefinition definition = toDefinition(model);
                mapping.put(definition.getName(), definition);
            }
        }
        return mapping;
    }

    /**
     * FeatureModel -> FeatureDefinition
     */
    private static FeatureDefinition toDefinition(FeatureModel model) {
        // Only the exact value 1 means multi-valued; 0, 2 or any other number gives a
        // single-valued definition.
        boolean multiValue = model.getMultiValue() == 1;
        FeatureValueType valueType = resolveValueType(model.getFeatureName(), model.getValueType(), model.getValueOptions());
        return new FeatureDefinition(model.getFeatureName(), valueType, multiValue);
    }

    private static FeatureValueType resolveValueType(String key, int valueIndex, String options) {
        FeatureValueType[] valueTypes = FeatureValueType.values();
        FeatureValueType valueType;
        // valueIndex is used as an ordinal of FeatureValueType. An index at or past the number of
        // constants yields ERROR.
        if (valueIndex < valueTypes.length) {
            valueType = valueTypes[valueIndex];
            if (valueType == FeatureValueType.STATIC_STRING && !StringUtils.isEmpty(options)) {
                // The options are set on the enum constant itself, with the feature name passed
                // in, rather than on the definition being built.
                valueType.setOptions(key, splitOptions(options));
            }
        } else {
            valueType = FeatureValueType.ERROR;
        }
        return valueType;
    }

    private static Set<String> splitOptions(String options) {
        Set<String> optionsSet = new HashSet<>();
        // Duplicates collapse, so "a,b,a" becomes {a, b}. The values are not trimmed.
        Collections.addAll(optionsSet, options.split(","));
        return optionsSet;
    }
}
