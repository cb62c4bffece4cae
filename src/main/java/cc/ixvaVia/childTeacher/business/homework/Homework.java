package cc.ixvaVia.childTeacher.business.homework;

import java.util.List;

/**
 * Plain data holder for one homework entry: ids, counts, text and thumbnails, plus lists of
 * comments and media.
 */
public class Homework {
    public String homeid;
    public long inputtime;
    public int score;
    public int allowpar;
    public int impact;
    public int remindsum;
    public String title;
    public List<HomeworkComment> comments;
    public int flowersum;
    public int flower;
    public int remind;
    public String babyid;
    public String babyThumb;
    public String parent_thumb;
    public String parid;
    public String remark;
    public List<HomeworkMedia> homework;

    /**
     * Prints every field in declaration order, with the comments list under the label "comment".
     */
    @Override
    public String toString() {
        return "Homework [homeid=" + homeid + ", inputtime=" + inputtime + ", score=" + score + ", allowpar=" + allowpar + ", impact=" + impact + ", remindsum=" + remindsum + ", title=" + title
                + ", comment=" + comments + ", flowersum=" + flowersum + ", flower=" + flower + ", remind=" + remind + ", babyid=" + babyid + ", babyThumb=" + babyThumb + ", parent_thumb="
                + parent_thumb + ", parid=" + parid + ", remark=" + remark + ", homework=" + homework + "]";
    }

}
