/*
 * Plain data holder for web control settings and their list of controls.
 */
package roam.webview.handlers;

import java.util.List;

import org.roam.config.WebControlBean;

public class WebControlSettings {
    public int state;
    public boolean enabled;

    public List<WebControlBean> controls;
}
