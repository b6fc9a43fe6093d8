/*
 * Lets Html.fromHtml render a custom tag at the pixel size given in its size attribute: handleTag
 * records where an opening tag starts and its size, and endSpan turns that range into an
 * AbsoluteSizeSpan when the tag closes or the next one opens. Since Html passes no attributes, the
 * size is read by reflection from the XMLReader's current element.
 */
package com.lanmevia.solarcloud.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import org.xml.sax.XMLReader;

import java.lang.reflect.Field;

/**
 * Html.fromHtml 的自定义标签:<tag size='50px'>文字</tag> 以该像素大小显示
 * Html 不把属性交给 TagHandler,size 从 XMLReader 里读出;标签并列,不嵌套
 */
public class HtmlTagHandler implements Html.TagHandler {
    private final String mTag;
    private int mStart = -1;//未结束的标签的起点,-1 为没有
    /**
     * Pixel size of the open tag; 0 when the attribute is missing or unparsable, and then no span
     * is made.
     */
    private int mSize;

    public HtmlTagHandler(String tag) {
        mTag = tag;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!mTag.equalsIgnoreCase(tag))
            return;
        // tagsoup 对未知标签的结束可能推迟到文末,所以下一个标签开始时先结束上一个
        endSpan(output);
        // Example: "<tag size='50px'>A</tag><tag size='20px'>B</tag>" makes span 0..1 at 50 px for
        // A, then starts B at 1 with size 20.
        if (opening) {
            mStart = output.length();
            mSize = parseSize(getAttribute(xmlReader, "size"));
        }
    }

    private void endSpan(Editable output) {
        // Nothing is set for a zero size or for a tag that enclosed no text.
        if (mStart >= 0 && mSize > 0 && output.length() > mStart) {
            output.setSpan(new AbsoluteSizeSpan(mSize), mStart, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mStart = -1;
    }

    private static int parseSize(String size) {
        if (size == null)
            return 0;
        try {
            // "50px" and " 50 " both give 50; any other text gives 0.
            return Integer.parseInt(size.replace("px", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * xmlReader.theNewElement.theAtts 是 tagsoup 当前标签的属性
     */
    private static String getAttribute(XMLReader xmlReader, String name) {
        // Any failure, such as a reader without these fields, gives null, which parseSize turns
        // into 0, so the tag adds no span.
        try {
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            org.xml.sax.Attributes atts = (org.xml.sax.Attributes) attsField.get(element);
            return atts.getValue(name);
        } catch (Exception e) {
            return null;
        }
    }
}
