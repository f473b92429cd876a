/*
 * Carries a list of SSODevice entries as an event payload.
 */
package com.alvavia.ssoandroidconsumer.entity.broadcast.sso;

import com.alvavia.ssoandroidconsumer.entity.sso.response.SSODevice;

import java.util.ArrayList;
import java.util.List;

public class SSODeviceList {
  public final ArrayList<SSODevice> devices = new ArrayList<>();
  public SSODeviceList(List<SSODevice> deviceList) {
    // The devices are copied into the class's own list, so later changes to the list passed in do
    // not alter the event; a null argument would throw here.
    devices.addAll(deviceList);
  }
}
