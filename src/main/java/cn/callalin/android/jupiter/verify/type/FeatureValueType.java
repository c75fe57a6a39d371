package cn.callalin.android.jupiter.verify.type;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Value types of predefined features, in the order of FeatureModel.valueType. STATIC_STRING takes
 * its allowed values per feature key from setOptions; ERROR (an unknown type) accepts nothing.
 */
public enum FeatureValueType {
    STRING {
        @Override
        public boolean verify(String key, String value) {
            return value != null;
        }
    },
    INTEGER {
        @Override
        public boolean verify(String key, String value) {
            return value != null && Pattern.matches("-?\\d+", value);
        }
    },
    DOUBLE {
        @Override
        public boolean verify(String key, String value) {
            if (value == null) {
                return false;
            }
            try {
                Double.parseDouble(value);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    },
    BOOLEAN {
        @Override
        public boolean verify(String key, String value) {
            return "true".equals(value) || "false".equals(value);
        }
    },
    STATIC_STRING {
        @Override
        public boolean verify(String key, String value) {
            Set<String> options = OPTIONS.get(key);
            return options != null && options.contains(value);
        }
    },
    ERROR {
        @Override
        public boolean verify(String key, String value) {
            return false;
        }
    };

    private static final Map<String, Set<String>> OPTIONS = new ConcurrentHashMap<>();

    public abstract boolean verify(String key, String value);

    public void setOptions(String key, Set<String> options) {
        OPTIONS.put(key, Collections.unmodifiableSet(new HashSet<>(options)));
    }
}
