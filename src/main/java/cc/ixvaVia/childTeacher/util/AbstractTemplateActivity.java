package cc.ixvaVia.childTeacher.util;

import cc.ixvaVia.childTeacher.ui.BaseActivity;

/**
 * 界面模板基类
 */
public abstract class AbstractTemplateActivity extends BaseActivity {
}
