package cn.callalin.android.core.update;

import java.util.ArrayList;
import java.util.List;

/**
 * 版本号，如 "2.3.1"：按点分隔的各段数字依次比较，缺少的段按 0 计（"2.3" 与 "2.3.0" 相同）。
 * 段中数字之后的部分（如 "1-beta" 的 "-beta"）不参与比较；空版本号比任何版本都旧。
 */
public class AppVersion {

    private final String name;
    private final List<Integer> parts = new ArrayList<Integer>();

    public AppVersion(String name) {
        this.name = name;
        if (name != null) {
            for (String segment : name.trim().split("\\.")) {
                parts.add(leadingNumber(segment));
            }
        }
    }

    private static int leadingNumber(String segment) {
        int value = 0;
        for (int i = 0; i < segment.length(); i++) {
            char c = segment.charAt(i);
            if (c < '0' || c > '9') {
                break;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }

    /**
     * @return 小于 0：本版本较旧；0：相同；大于 0：本版本较新
     */
    public int compareWith(AppVersion other) {
        int size = Math.max(parts.size(), other.parts.size());
        for (int i = 0; i < size; i++) {
            int mine = i < parts.size() ? parts.get(i) : 0;
            int theirs = i < other.parts.size() ? other.parts.get(i) : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return name;
    }
}
