// Stand-in of the platform (kd.bos): pinyin of Chinese text through pinyin4j.
package kd.bos.lang;

import java.io.UnsupportedEncodingException;

import net.sourceforge.pinyin4j.PinyinHelper;

public class HZPinyin {
    /** The first letter of each character's pinyin in upper case; other characters are kept as they are. */
    public static String getFirstSpell(String text) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            sb.append(pinyin == null || pinyin.length == 0 ? c : Character.toUpperCase(pinyin[0].charAt(0)));
        }
        return sb.toString();
    }
}
