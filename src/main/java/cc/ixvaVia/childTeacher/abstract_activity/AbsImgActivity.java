package cc.ixvaVia.childTeacher.abstract_activity;

import cc.ixvaVia.childTeacher.util.AbstractTemplateActivity;

/**
 * 展示照片的界面
 */
public abstract class AbsImgActivity extends AbstractTemplateActivity {

}
