/*
 * Abstract activity that adds nothing to BaseActivity; subclasses get BaseActivity's behaviour
 * unchanged.
 */
package cn.solnetro.branch.common.activity;

import cn.solnetro.base.activity.BaseActivity;

public abstract class CommonBaseActivity extends BaseActivity{
}
