/*
 * Empty BaseModel type with no fields or methods of its own.
 */
package cn.solnetro.base.order.refactor;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class QuoteEntity implements BaseModel {
}
