/*
 * Models a list of answers as plain public fields: consult_comment holds one PsyMyAnsewerItem per
 * answer, and each item is Serializable so it can be passed whole as an Intent extra.
 */
package com.dorbedor.pancypsy.psypersoncenter.view;

import java.io.Serializable;
import java.util.List;

public class PsyMyAnsewerView {

    public List<PsyMyAnsewerItem> consult_comment;

    public static class PsyMyAnsewerItem implements Serializable {

        private static final long serialVersionUID = -4618282427512455559L;
        public int consult_id;
        public int id;
        public int user_id;
        public String details;
        public String time;
        public String icon;
        public String nick_name;
    }
}
