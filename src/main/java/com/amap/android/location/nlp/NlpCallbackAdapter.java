/*
 * Wraps an NlpRequest as a Marker, which NlpLocationProxy registers in offline mode.
 */
package com.amap.android.location.nlp;

import com.amap.location.network.NlpRequest;
import com.amap.location.support.task.Marker;

public class NlpCallbackAdapter implements Marker {

  private NlpRequest locationRequest;

  public NlpCallbackAdapter(NlpRequest request) {
    locationRequest = request;
  }
}
