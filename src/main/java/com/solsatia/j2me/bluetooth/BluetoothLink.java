package com.solsatia.j2me.bluetooth;

import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

public final class BluetoothLink
  implements Runnable, DiscoveryListener {
  GameCanvas state;
  BluetoothPeer currentDevice;
  boolean searchFailed;
  boolean searchDone;
  boolean serviceFound;
  int searchId;
  int nextAction;
  String remoteAddress;
  int bufferSize;
  Object lock;

  /**
   * Sets the searching text, then starts a general inquiry; if the start is refused or throws, the
   * room list is cleared and pendingAction becomes 6.
   */
  final void startInquiry() {
    try {
      if (state.language == 1) {
        state.statusText = "搜索蓝牙设备中...";
        state.buttonText = "";
      } else if (state.language == 0) {
        state.statusText = "In searching...";
        state.buttonText = "";
      } else if ((this.state.language == 3) || (this.state.language == 2)) {
        state.statusText = "搜索藍牙設備中...";
        state.buttonText = "";
      }
      this.state.localDevice = LocalDevice.getLocalDevice();
      this.state.discoveryAgent = this.state.localDevice.getDiscoveryAgent();
      // 10390323 = 0x9E8B33, the general inquiry access code
      boolean startInquiryResult = this.state.discoveryAgent.startInquiry(10390323, this);
      if (!startInquiryResult) {
        this.state.rooms.removeAllElements();
        if (this.state.language == 1) {
          this.state.statusText = "没有合适的蓝牙设备";
          this.state.buttonText = "";
        } else if (this.state.language == 0) {
          this.state.statusText = "No suitable host";
          this.state.buttonText = "";
        } else if ((this.state.language == 3) || (this.state.language == 2)) {
          this.state.statusText = "沒有合適的藍牙設備";
          this.state.buttonText = "";
        }
        this.state.pendingAction = 6;
      }
    } catch (Exception e) {
      e.printStackTrace();
      this.state.rooms.removeAllElements();
      if (this.state.language == 1) {
        this.state.statusText = "没有合适的蓝牙设备";
        this.state.buttonText = "";
      } else if (this.state.language == 0) {
        this.state.statusText = "No suitable host";
        this.state.buttonText = "";
      } else if ((this.state.language == 3) || (this.state.language == 2)) {
        this.state.statusText = "沒有合適的藍牙設備";
        this.state.buttonText = "";
      }
      this.state.pendingAction = 6;
    }
  }

  public void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass)
  {
    try {
      String url = remoteDevice.getBluetoothAddress();
      // Each device is stored with a null record and its Bluetooth address as its URL;
      // searchServices later fills in or removes the entry.
      this.state.rooms.addElement(new BluetoothPeer(remoteDevice, null, url));
      System.out.println("Device found:" + url);
    }
    catch (Exception e)
    {
    }
  }

  private void searchServices() {
    // All three flags are cleared before the loop and read after each device's search, so they
    // reflect the most recent search only.
    this.searchDone = false;
    this.serviceFound = false;
    this.searchFailed = false;

    UUID[] uuidSet = new UUID[1];
    uuidSet[0] = GameCanvas.serviceUuid;

    // 256 = 0x0100, the service name attribute
    int[] attrSet = { 256 };

    int n = this.state.rooms.size();
    for (int i = 0; i < n; i++) {
      BluetoothPeer d = (BluetoothPeer)this.state.rooms.elementAt(i);
      RemoteDevice device = d.device;
      // The callback matches its results by this address, so it must be set before the search for
      // this device starts.
      this.remoteAddress = d.connectionUrl;
      try
      {
        this.searchId = this.state.discoveryAgent.searchServices(attrSet, uuidSet, device, this);
        synchronized (this.lock) {
          // Blocks this thread until another thread calls notify on lock; the flags read below are
          // the ones the service-search callbacks set for this device.
          this.lock.wait();
        }
        System.out.println("Service searching of " + d.friendlyName +
          "(" + d.connectionUrl + ")" + " finished!");
      } catch (Exception e) {
        this.state.rooms.removeElement(d);
        // Removing the current element shifts later ones down, so the index and bound both step
        // back by one and the next device is not skipped.
        i--; n--;

        e.printStackTrace();

        continue;
      }

      // A terminated search abandons every device, including ones already matched, and leaves the
      // list empty.
      if (this.searchFailed) {
        this.searchFailed = false;
        if (this.state.language == 1) {
          this.state.statusText = "没有合适的蓝牙设备";
          this.state.buttonText = "";
        } else if (this.state.language == 0) {
          this.state.statusText = "No suitable host";
          this.state.buttonText = "";
        } else if ((this.state.language == 3) || (this.state.language == 2)) {
          this.state.statusText = "沒有合適的藍牙設備";
          this.state.buttonText = "";
        }
        this.state.pendingAction = 6;

        this.state.rooms.removeAllElements();
        return;
      }
      if (!this.serviceFound) {
        this.state.rooms.removeElement(d);
        // Same index adjustment as above: a device whose search ended without a match is dropped
        // from the list in place.
        i--; n--;
      }
    }

    // Reached when every device was dropped or none was found; the room list screen is only shown
    // if at least one device remains.
    if (this.state.rooms.size() == 0) {
      if (this.state.language == 1) {
        this.state.statusText = "没有合适的蓝牙设备";
        this.state.buttonText = "";
      } else if (this.state.language == 0) {
        this.state.statusText = "No suitable host";
        this.state.buttonText = "";
      } else if ((this.state.language == 3) || (this.state.language == 2)) {
        this.state.statusText = "沒有合適的藍牙設備";
        this.state.buttonText = "";
      }
      this.state.pendingAction = 6;
      return;
    }

    System.out.println("Total services dicovered:" +
      this.state.rooms.size());

    this.state.scrollOffset = 0;
    this.state.cursorOffset = 0;
    this.state.screenState = 221;
  }

  public void serviceSearchCompleted(int transID, int respCode)
  {
    // 2 = search terminated, 1 = search completed
    if (respCode == 2)
      this.searchFailed = true;
    else {
      // Any response code other than terminated and completed, for example no records or device
      // unreachable, counts as no service found.
      this.serviceFound = (respCode == 1);
    }
    this.searchDone = true;
  }

  /**
   * Only the first returned record is kept for the device whose address equals remoteAddress;
   * devices at other addresses are left unchanged.
   */
  public void servicesDiscovered(int i, ServiceRecord[] aserviceRecord)
  {
    for (int j = 0; j < this.state.rooms.size(); j++) {
      BluetoothPeer d = (BluetoothPeer)this.state.rooms.elementAt(j);
      if (!d.connectionUrl.equals(this.remoteAddress)) continue;
      d.serviceRecord = aserviceRecord[0];

      // Reads attribute 0x0100, the one requested in searchServices, and casts its value to
      // String.
      d.friendlyName = ((String)aserviceRecord[0].getAttributeValue(256).getValue());
      break;
    }
  }

  public void inquiryCompleted(int discType)
  {
    // 5 = inquiry terminated, 7 = inquiry error
    if ((discType == 5) || (discType == 7)) {
      this.state.rooms.removeAllElements();
      if (this.state.language == 1) {
        this.state.statusText = "没有合适的蓝牙设备";
        this.state.buttonText = "";
      } else if (this.state.language == 0) {
        this.state.statusText = "No suitable host";
        this.state.buttonText = "";
      } else if ((this.state.language == 3) || (this.state.language == 2)) {
        this.state.statusText = "沒有合適的藍牙設備";
        this.state.buttonText = "";
      }
      this.state.pendingAction = 6;
    } else {
      // A normal completion with at least one device hands off to a new thread that runs
      // searchServices, because nextAction is 3.
      if (this.state.rooms.size() != 0) {
        if (this.state.language == 1) {
          this.state.statusText = "搜索蓝牙设备中...";
          this.state.buttonText = "";
        } else if (this.state.language == 0) {
          this.state.statusText = "In searching...";
          this.state.buttonText = "";
        } else if ((this.state.language == 3) || (this.state.language == 2)) {
          this.state.statusText = "搜索藍牙設備中...";
          this.state.buttonText = "";
        }
        // nextAction is set before the thread starts because run reads it once, on entry, to
        // choose the step.
        this.state.pendingAction = 5;
        this.nextAction = 3;
        new Thread(this).start(); return;
      }if (this.state.language == 1) {
        this.state.statusText = "没有合适的蓝牙设备";
        this.state.buttonText = "";
      } else if (this.state.language == 0) {
        this.state.statusText = "No suitable host";
        this.state.buttonText = "";
      } else if ((this.state.language == 3) || (this.state.language == 2)) {
        this.state.statusText = "沒有合適的藍牙設備";
        this.state.buttonText = "";
      }
      this.state.pendingAction = 6;
      return;
    }
  }

  private void connect(BluetoothPeer dest) {
    // Security is 0, meaning no authentication or encryption required, and master is false,
    // meaning this side does not insist on the master role.
    String url = dest.serviceRecord.getConnectionURL(0, false);
    System.out.println("Connect to host " + dest.friendlyName + ", " + url);

    try { this.state.clientConnection = ((L2CAPConnection)Connector.open(url));
      System.out.println("Connect to host " + dest.friendlyName + "(" +
        dest.connectionUrl + ") success");

      if (this.state.language == 1) {
        this.state.statusText = "等待开始游戏...";
        this.state.buttonText = "";
      } else if (this.state.language == 0) {
        this.state.statusText = "Waiting for start...";
        this.state.buttonText = "";
      } else if ((this.state.language == 3) || (this.state.language == 2)) {
        this.state.statusText = "等待開始遊戲...";
        this.state.buttonText = "";
      }

      // The following pendingAction and nextAction are only reached after the connection opened;
      // the receive loop then runs on its own thread.
      this.state.pendingAction = 9;
      this.nextAction = 5;
      new Thread(this).start();
      return; } catch (IOException e) { e.printStackTrace();
      // clientConnection can still hold a value from an earlier session here; it is closed when it
      // is not null.
      if (this.state.clientConnection != null) {
        try {
          this.state.clientConnection.close();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
      if (this.state.language == 1) {
        this.state.statusText = "连接失败";
        this.state.buttonText = "";
      } else if (this.state.language == 0) {
        this.state.statusText = "Connection failed";
        this.state.buttonText = "";
      } else if ((this.state.language == 3) || (this.state.language == 2)) {
        this.state.statusText = "連接失敗";
        this.state.buttonText = "";
      }
      System.out.println("Connect " + dest.friendlyName + " failed");
    } catch (SecurityException se)
    {
      se.printStackTrace();
      if (this.state.language == 1) {
        this.state.statusText = "请选择使用蓝牙功能";
        this.state.buttonText = "";
      } else if (this.state.language == 0) {
        this.state.statusText = "Please allow game";
        this.state.buttonText = "to use bluetooth";
      } else if ((this.state.language == 3) || (this.state.language == 2)) {
        this.state.statusText = "請選擇使用藍牙功能";
        this.state.buttonText = "";
      }
    }
    // Reached after either failure path, and never after a success, because the try block returns.
    this.state.pendingAction = 8;
  }

  private void acceptIncoming()
  {
    try {
      // Waits for one client; the notifier is closed afterwards, so only a single incoming
      // connection is accepted per notifier.
      this.state.clientConnection = this.state.connectionNotifier
        .acceptAndOpen();
      String url = RemoteDevice.getRemoteDevice(
        this.state.clientConnection).getBluetoothAddress();
      System.out.println("接收到来自" + url + "的连接");

      // Screen 211 is the state that receiveLoop checks on disconnect to reset this side back to
      // screen 21.
      this.state.screenState = 211;
      this.state.connectionNotifier.close();

      this.nextAction = 5;
      new Thread(this).start(); return;
    } catch (SecurityException se) { se.printStackTrace();
      if (this.state.language == 1) {
        this.state.statusText = "请选择使用蓝牙功能";
        this.state.buttonText = "";
      } else if (this.state.language == 0) {
        this.state.statusText = "Please allow game";
        this.state.buttonText = "to use bluetooth";
      } else if ((this.state.language == 3) || (this.state.language == 2)) {
        this.state.statusText = "請選擇使用藍牙功能";
        this.state.buttonText = "";
      }
      // Every failure path in acceptIncoming sets pendingAction 3 and closes the notifier if there
      // is one, ignoring errors from the close itself.
      this.state.pendingAction = 3;

      if (this.state.connectionNotifier != null)
        try {
          this.state.connectionNotifier.close();
        }
        catch (IOException ex)
        {
        }
    } catch (BluetoothStateException bse)
    {
      bse.printStackTrace();
      if (this.state.language == 1) {
        this.state.statusText = "请打开蓝牙功能";
        this.state.buttonText = "";
      } else if (this.state.language == 0) {
        this.state.statusText = "Please turn on the";
        this.state.buttonText = "bluetooth in 'Settings'";
      } else if ((this.state.language == 3) || (this.state.language == 2)) {
        this.state.statusText = "請打開藍牙功能";
        this.state.buttonText = "";
      }
      this.state.pendingAction = 3;

      if (this.state.connectionNotifier != null)
        try {
          this.state.connectionNotifier.close();
        }
        catch (IOException ex)
        {
        }
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
      if (this.state.language == 1) {
        this.state.statusText = "连接失败";
        this.state.buttonText = "";
      } else if (this.state.language == 0) {
        this.state.statusText = "Connection failed";
        this.state.buttonText = "";
      } else if ((this.state.language == 3) || (this.state.language == 2)) {
        this.state.statusText = "連接失敗";
        this.state.buttonText = "";
      }
      this.state.pendingAction = 3;

      if (this.state.connectionNotifier != null)
        try {
          this.state.connectionNotifier.close();
        }
        catch (IOException ex2)
        {
        }
    }
  }

  private void receiveLoop()
  {
    try
    {
      // One buffer of bufferSize bytes, 512 by default, is allocated for the whole loop and handed
      // to receive on every pass; each packet is queued as its own copy of the bytes received.
      byte[] fromDest = new byte[this.bufferSize];
      int bytes = this.state.clientConnection.receive(fromDest);
      // receive returns -1 to end the loop; a closed link or any exception goes to the catch block
      // below.
      while (bytes != -1) {
        synchronized (this.state.incomingMessages) {
          if (bytes > 0) {
            byte[] message = new byte[bytes];
            System.arraycopy(fromDest, 0, message, 0, bytes);
            this.state.incomingMessages.addElement(message);
          }
          // notify wakes one thread waiting on incomingMessages; the add and the notify share the
          // same lock.
          this.state.incomingMessages.notify();
        }
        bytes = this.state.clientConnection.receive(fromDest);
      }

      new Exception();
    } catch (Exception ex) {
      ex.printStackTrace();
      System.out.println("Connection failed");

      // The disconnect handling depends on the screen: 222 with pending action 9, 211, or 24. On
      // any other screen only the trace is printed.
      if ((this.state.screenState == 222) &&
        (this.state.pendingAction == 9)) {
        if (this.state.language == 1) {
          this.state.statusText = "连接断开";
          this.state.buttonText = "";
        } else if (this.state.language == 0) {
          this.state.statusText = "Disconnected";
          this.state.buttonText = "";
        } else if ((this.state.language == 3) || (this.state.language == 2)) {
          this.state.statusText = "連接斷開";
          this.state.buttonText = "";
        }
        this.state.pendingAction = 8;
      }
      else if (this.state.screenState == 211) {
        if (this.state.language == 1) {
          this.state.statusText = "连接断开";
          this.state.buttonText = "";
        } else if (this.state.language == 0) {
          this.state.statusText = "Disconnected";
          this.state.buttonText = "";
        } else if ((this.state.language == 3) || (this.state.language == 2)) {
          this.state.statusText = "連接斷開";
          this.state.buttonText = "";
        }
        this.state.pendingAction = 3;
        this.state.screenState = 21;
        if (this.state.clientConnection != null)
          try {
            this.state.clientConnection.close();
          }
          catch (IOException ioe)
          {
          }
      }
      else if (this.state.screenState == 24) {
        // On screen 24 nothing is reported while the game state is 5 or 6.
        if ((this.state.state != 6) && (this.state.state != 5)) {
          if (this.state.language == 1) {
            this.state.statusText = "连接断开";
            this.state.buttonText = "";
          } else if (this.state.language == 0) {
            this.state.statusText = "Disconnected";
            this.state.buttonText = "";
          } else if ((this.state.language == 3) || (this.state.language == 2)) {
            this.state.statusText = "連接斷開";
            this.state.buttonText = "";
          }
          // Role 1 closes the link and returns to screen 21, role 2 moves to screen 222; any other
          // role only updates the text.
          if (this.state.connectionRole == 1) {
            this.state.pendingAction = 3;
            this.state.screenState = 21;
            if (this.state.clientConnection != null)
              try {
                this.state.clientConnection.close();
              }
              catch (IOException ioe)
              {
              }
          }
          else if (this.state.connectionRole == 2) {
            this.state.screenState = 222;
            this.state.pendingAction = 8;
          }
        }
      }
    }
  }

  public void run()
  {
    // Each thread started with this object runs exactly one step, chosen by nextAction at the
    // moment run begins; values not listed do nothing.
    switch (this.nextAction) {
    case 2:
      startInquiry();
      break;
    case 4:
      connect(this.currentDevice);
      break;
    case 3:
      searchServices();
      break;
    case 1:
      acceptIncoming();
      break;
    case 5:
      receiveLoop();
    }
  }

  public BluetoothLink(GameCanvas state)
  {
    this.searchFailed = false;
    this.searchDone = false;
    this.serviceFound = false;

    this.lock = new Object();
    // 512 is the receive buffer length that receiveLoop uses.
    this.bufferSize = 512;this.state = state;
  }
}
