/*
 * Builds a view tree from XML layout text. A pull parser walks the data, and each start tag
 * becomes a UI node holding that tag's attributes. From the first Window tag on, nodes nest under
 * the current node. init must supply a Context before parse, since each UI receives it. parse
 * returns the root's view cast to LinearLayout, or null.
 */
package com.nx.assist.ui;

import android.content.Context;
import android.util.Log;
import android.util.Xml;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parser xml to ui
 */
public class UIParser {
  private Context context = null;
  private static UIParser sUiParser = null;

  private UIParser() {}

  public static UIParser getInstance() {
    if (sUiParser == null) {
      sUiParser = new UIParser();
    }
    return sUiParser;
  }

  private void setUIAttr(XmlPullParser xmlParser, UI ui) {
    for (int i = 0, n = xmlParser.getAttributeCount(); i < n; i++) {
      ui.addAttribute(xmlParser.getAttributeName(i), xmlParser.getAttributeValue(i));
    }
  }

  public void init(Context context) {
    this.context = context;
  }

  public LinearLayout parse(String path, String data, String name) {
    UI root = null;
    UI current = null;
    // name must be an existing file path or nothing is parsed, even though the XML itself is read
    // from data.
    File file = new File(name);
    if (!file.exists()) {
      return null;
    }
    try {
      XmlPullParser xmlParser = Xml.newPullParser();
      xmlParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
      InputStream is = new ByteArrayInputStream(data.getBytes("UTF-8"));
      xmlParser.setInput(is, "utf-8");
      String tagName = "";
      int eventType = xmlParser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        if (eventType == XmlPullParser.START_TAG) {
          tagName = xmlParser.getName();
          UI ui = new UI(context, path, tagName, name);
          setUIAttr(xmlParser, ui);
          // A second Window tag stops parsing and keeps the first tree; start tags before the
          // first Window are skipped.
          if (tagName.equals("Window")) {
            if (root != null) {
              break;
            }
            root = ui;
            current = root;
          } else {
            if (root != null) {
              current.addChild(ui);
              current = ui;
            }
          }
        } else if (eventType == XmlPullParser.END_TAG) {
          // Each end tag moves current back to its parent, so the next start tag becomes a
          // sibling.
          if (current != null) current = current.getParent();
        }
        eventType = xmlParser.next();
      }
    } catch (Exception e) {
      Log.i("NX", "err:" + e.toString());
    }
    if (root != null) {
      return ((LinearLayout) root.getUIView());
    }
    return null;
  }
}
