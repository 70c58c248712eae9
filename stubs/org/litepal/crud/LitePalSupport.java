// Small working replacement of LitePal (not served): base class of the savable entities. It has no
// instance fields, so Gson and the table columns see only the subclass's fields.
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {
    public boolean save() {
        return LitePal.save(this);
    }
}
