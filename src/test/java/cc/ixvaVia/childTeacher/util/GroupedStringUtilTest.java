package cc.ixvaVia.childTeacher.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import cc.ixvaVia.childTeacher.bean.chat.Babys;

/** The A–Z order of children's names (sign-in, day comments) and of the contacts' letter bar. */
public class GroupedStringUtilTest {

    static class Name implements GroupedStringUtil.Sortable {
        final String name;

        Name(String name) {
            this.name = name;
        }

        @Override
        public String getStringToSort() {
            return name;
        }
    }

    @Test
    public void sortsChineseNamesByPinyinWithNonLettersLast() {
        List<Name> list = new ArrayList<Name>();
        for (String n : new String[] {"张三", "123", "王五", "李四", "阿明", "Bob"}) {
            list.add(new Name(n));
        }
        GroupedStringUtil.srot2(list);
        List<String> names = new ArrayList<String>();
        for (Name n : list) {
            names.add(n.name);
        }
        assertEquals(Arrays.asList("阿明", "Bob", "李四", "王五", "张三", "123"), names);
    }

    @Test
    public void contactsGetTheirLetterAndHashGoesLast() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("zhangsan", parser.getSelling("张三"));
        List<Babys> babys = new ArrayList<Babys>();
        for (String n : new String[] {"周周", "9号", "陈晨"}) {
            Babys b = new Babys();
            b.setName(n);
            // As Contact2Activity.filledData does.
            String letter = parser.getSelling(n).substring(0, 1).toUpperCase();
            b.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
            babys.add(b);
        }
        Collections.sort(babys, new PinyinComparator());
        assertEquals("C", babys.get(0).getSortLetters());
        assertEquals("Z", babys.get(1).getSortLetters());
        assertEquals("#", babys.get(2).getSortLetters());
    }
}
