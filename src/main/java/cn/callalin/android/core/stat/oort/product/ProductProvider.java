package cn.callalin.android.core.stat.oort.product;

/**
 * 提供日志所需的产品信息。
 */
public interface ProductProvider {
    /**
     * 返回产品 ID。
     */
    String getProductId();
}
