/*
 * Contract for reading an OAID string for a given Android Context.
 */
package com.alibaba.openid;

import android.content.Context;

interface OaidProvider {

    String getOaid(Context context);

}
