package org.roam.config;

/**
 * One web control of WebControlSettings; the pages read none yet.
 */
public class WebControlBean {
}
