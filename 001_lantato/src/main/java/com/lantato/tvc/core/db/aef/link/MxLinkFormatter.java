/*
 * Formats text by scanning it for mxLink markers with MxLink.parse, writing the text between them
 * unchanged and passing each parsed link to the configured LinkCreator.
 */
package com.lantato.tvc.core.db.aef.link;

import com.lantato.tvc.core.html.format.FormatWriter;
import com.lantato.tvc.core.html.format.Formatter;

/**
 * Looks for mxLinks in format "mxLink:Type|Name|Revision|Vault" and formats these with supplied
 * {@link LinkCreator}. Other text is added as is.
 */
public class MxLinkFormatter implements Formatter {

  private final LinkCreator linkCreator;

  public MxLinkFormatter(LinkCreator linkCreator) {
    if (linkCreator == null) {
      throw new NullPointerException();
    }
    this.linkCreator = linkCreator;
  }

  public LinkCreator getLinkCreator() {
    return linkCreator;
  }

  @Override
  public void format(String text, final FormatWriter out) {

    // Text without a marker is written in one call, without parsing.
    if (text.indexOf(MxLink.LINK_ID) != -1) {
      MxLink.parse(text, new MxLinkHandler() {
        @Override
        public void link(String type, String name, String revision, String vault) {
          // Links are dropped once the writer reports truncation, while text runs are still passed
          // to addText.
          if (!out.wasTruncated()) {
            linkCreator.link(type, name, revision, vault, out);
          }
        }

        @Override
        public void text(String text) {
          out.addText(text);
        }
      });
    }
    else {
      out.addText(text);
    }

  }

}
