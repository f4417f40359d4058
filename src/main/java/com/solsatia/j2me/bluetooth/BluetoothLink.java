/*
 * Finds and connects to other players over Bluetooth L2CAP for a game, and feeds received packets
 * to the shared GameCanvas. Each step runs on its own thread: a caller sets nextAction and starts
 * a thread, and run dispatches on that code. The client path goes from startInquiry through the
 * discovery callbacks (which collect peers in canvas.rooms) to searchServices and then connect.
 * The host path is acceptIncoming. Both paths end in receiveLoop, which queues packets in
 * canvas.incomingMessages. Every outcome is reported by setting canvas.statusText/buttonText in
 * the chosen language and a canvas.pendingAction code.
 */
package com.solsatia.j2me.bluetooth;

import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

public final class BluetoothLink
  implements Runnable, DiscoveryListener {
  GameCanvas canvas;
  /**
   * Peer that connect dials when run is dispatched with action 4.
   */
  BluetoothPeer currentDevice;
  boolean searchFailed;
  boolean searchDone;
  boolean serviceFound;
  /**
   * Transaction ID returned by the most recent DiscoveryAgent.searchServices call.
   */
  int searchId;
  /**
   * Selects what run does: 1 accept, 2 inquiry, 3 service search, 4 connect, 5 receive loop. It
   * must be set before the thread is started, because run reads it only when the thread begins.
   */
  int nextAction;
  /**
   * Address of the peer whose services are being searched; servicesDiscovered uses it to pick the
   * matching entry in canvas.rooms.
   */
  String remoteAddress;
  int bufferSize;
  /**
   * Monitor that searchServices waits on after each service search request.
   */
  Object lock;

  /**
   * Starts a general (GIAC) device inquiry with this object as listener. The local device and
   * discovery agent are stored on the canvas because searchServices reuses the same agent. If the
   * inquiry cannot be started, whether startInquiry returns false or throws (for example when
   * Bluetooth is off), the peer list is cleared and the no-host message is shown with
   * pendingAction 6. A language outside the four handled leaves the status text unchanged.
   */
  final void startInquiry() {
    try {
      if (canvas.language == GameCanvas.LANG_SC) {
        canvas.statusText = "搜索蓝牙设备中...";
        canvas.buttonText = "";
      } else if (canvas.language == GameCanvas.LANG_EN) {
        canvas.statusText = "In searching...";
        canvas.buttonText = "";
      } else if ((this.canvas.language == GameCanvas.LANG_HK) || (this.canvas.language == GameCanvas.LANG_TC)) {
        canvas.statusText = "搜索藍牙設備中...";
        canvas.buttonText = "";
      }
      this.canvas.localDevice = LocalDevice.getLocalDevice();
      this.canvas.discoveryAgent = this.canvas.localDevice.getDiscoveryAgent();
      if (!this.canvas.discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this)) {
        this.canvas.rooms.removeAllElements();
        if (this.canvas.language == GameCanvas.LANG_SC) {
          this.canvas.statusText = "没有合适的蓝牙设备";
          this.canvas.buttonText = "";
        } else if (this.canvas.language == GameCanvas.LANG_EN) {
          this.canvas.statusText = "No suitable host";
          this.canvas.buttonText = "";
        } else if ((this.canvas.language == GameCanvas.LANG_HK) || (this.canvas.language == GameCanvas.LANG_TC)) {
          this.canvas.statusText = "沒有合適的藍牙設備";
          this.canvas.buttonText = "";
        }
        this.canvas.pendingAction = 6;
      }
    } catch (Exception e) {
      e.printStackTrace();
      this.canvas.rooms.removeAllElements();
      if (this.canvas.language == GameCanvas.LANG_SC) {
        this.canvas.statusText = "没有合适的蓝牙设备";
        this.canvas.buttonText = "";
      } else if (this.canvas.language == GameCanvas.LANG_EN) {
        this.canvas.statusText = "No suitable host";
        this.canvas.buttonText = "";
      } else if ((this.canvas.language == GameCanvas.LANG_HK) || (this.canvas.language == GameCanvas.LANG_TC)) {
        this.canvas.statusText = "沒有合適的藍牙設備";
        this.canvas.buttonText = "";
      }
      this.canvas.pendingAction = 6;
    }
  }

  /**
   * Discovery callback that runs once per device found during the inquiry. If the address lookup
   * throws, the exception is swallowed and the device is not listed.
   */
  public void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass)
  {
    try {
      String address = remoteDevice.getBluetoothAddress();
      // Each device is stored with a null record and its Bluetooth address;
      // searchServices later fills in or removes the entry.
      this.canvas.rooms.addElement(new BluetoothPeer(remoteDevice, null, address));
      System.out.println("Device found:" + address);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Runs one service search per collected peer, one after another, and keeps only the peers that
   * offer GameCanvas.serviceUuid. The results come back through servicesDiscovered and
   * serviceSearchCompleted, which set the three flags reset here.
   */
  private void searchServices() {
    this.searchDone = false;
    this.serviceFound = false;
    this.searchFailed = false;

    UUID[] uuidSet = new UUID[1];
    uuidSet[0] = GameCanvas.serviceUuid;

    // 256 = 0x0100, the service name attribute
    int[] attrSet = { 256 };

    int n = this.canvas.rooms.size();
    // Removing an entry shifts the later ones down, so i and n are both decremented. Example:
    // rooms [A,B,C] with n=3; A fails at i=0, so rooms becomes [B,C], i goes to -1 and then to 0
    // (which is B), and n becomes 2.
    for (int i = 0; i < n; i++) {
      BluetoothPeer d = (BluetoothPeer)this.canvas.rooms.elementAt(i);
      RemoteDevice device = d.device;
      this.remoteAddress = d.address;
      try
      {
        // The request is asynchronous; this thread then blocks on lock until notified, so only one
        // search is in flight and remoteAddress stays valid for the callbacks.
        this.searchId = this.canvas.discoveryAgent.searchServices(attrSet, uuidSet, device, this);
        synchronized (this.lock) {
          this.lock.wait();
        }
        System.out.println("Service searching of " + d.friendlyName +
          "(" + d.address + ")" + " finished!");
      } catch (Exception e) {
        this.canvas.rooms.removeElement(d);
        i--; n--;

        e.printStackTrace();

        continue;
      }

      // A terminated search aborts the whole scan: the list is emptied and the no-host state is
      // reported, even if earlier peers matched.
      if (this.searchFailed) {
        this.searchFailed = false;
        if (this.canvas.language == GameCanvas.LANG_SC) {
          this.canvas.statusText = "没有合适的蓝牙设备";
          this.canvas.buttonText = "";
        } else if (this.canvas.language == GameCanvas.LANG_EN) {
          this.canvas.statusText = "No suitable host";
          this.canvas.buttonText = "";
        } else if ((this.canvas.language == GameCanvas.LANG_HK) || (this.canvas.language == GameCanvas.LANG_TC)) {
          this.canvas.statusText = "沒有合適的藍牙設備";
          this.canvas.buttonText = "";
        }
        this.canvas.pendingAction = 6;

        this.canvas.rooms.removeAllElements();
        return;
      }
      if (!this.serviceFound) {
        this.canvas.rooms.removeElement(d);
        i--; n--;
      }
    }

    // Reached only when every search finished without termination; an empty list means no peer
    // offered the service.
    if (this.canvas.rooms.size() == 0) {
      if (this.canvas.language == GameCanvas.LANG_SC) {
        this.canvas.statusText = "没有合适的蓝牙设备";
        this.canvas.buttonText = "";
      } else if (this.canvas.language == GameCanvas.LANG_EN) {
        this.canvas.statusText = "No suitable host";
        this.canvas.buttonText = "";
      } else if ((this.canvas.language == GameCanvas.LANG_HK) || (this.canvas.language == GameCanvas.LANG_TC)) {
        this.canvas.statusText = "沒有合適的藍牙設備";
        this.canvas.buttonText = "";
      }
      this.canvas.pendingAction = 6;
      return;
    }

    System.out.println("Total services dicovered:" +
      this.canvas.rooms.size());

    // Resets the list scroll and cursor to the top before switching the screen to 221, where the
    // found peers are shown.
    this.canvas.scrollOffset = 0;
    this.canvas.cursorOffset = 0;
    this.canvas.screenState = 221;
  }

  /**
   * Only SERVICE_SEARCH_COMPLETED counts as a match. Codes such as no records, error or device not
   * reachable leave serviceFound false, so searchServices drops that peer. Termination sets
   * searchFailed, which ends the whole scan.
   */
  public void serviceSearchCompleted(int transID, int respCode)
  {
    if (respCode == SERVICE_SEARCH_TERMINATED)
      this.searchFailed = true;
    else {
      this.serviceFound = (respCode == SERVICE_SEARCH_COMPLETED);
    }
    this.searchDone = true;
  }

  /**
   * Attaches the first returned record to the peer whose address equals remoteAddress. Its name
   * attribute (0x0100) is read as a String and becomes friendlyName. Only the first matching entry
   * is updated.
   */
  public void servicesDiscovered(int i, ServiceRecord[] serviceRecords)
  {
    for (int j = 0; j < this.canvas.rooms.size(); j++) {
      BluetoothPeer d = (BluetoothPeer)this.canvas.rooms.elementAt(j);
      if (!d.address.equals(this.remoteAddress)) continue;
      d.serviceRecord = serviceRecords[0];

      d.friendlyName = ((String)serviceRecords[0].getAttributeValue(256).getValue());
      break;
    }
  }

  /**
   * Runs when the device inquiry ends. Terminated or failed inquiries discard every found device.
   * A completed inquiry with at least one device starts searchServices on a new thread (action 3)
   * with pendingAction 5. With no devices it falls through to the no-host message and
   * pendingAction 6.
   */
  public void inquiryCompleted(int discType)
  {
    if ((discType == INQUIRY_TERMINATED) || (discType == INQUIRY_ERROR)) {
      this.canvas.rooms.removeAllElements();
      if (this.canvas.language == GameCanvas.LANG_SC) {
        this.canvas.statusText = "没有合适的蓝牙设备";
        this.canvas.buttonText = "";
      } else if (this.canvas.language == GameCanvas.LANG_EN) {
        this.canvas.statusText = "No suitable host";
        this.canvas.buttonText = "";
      } else if ((this.canvas.language == GameCanvas.LANG_HK) || (this.canvas.language == GameCanvas.LANG_TC)) {
        this.canvas.statusText = "沒有合適的藍牙設備";
        this.canvas.buttonText = "";
      }
      this.canvas.pendingAction = 6;
    } else {
      if (this.canvas.rooms.size() != 0) {
        if (this.canvas.language == GameCanvas.LANG_SC) {
          this.canvas.statusText = "搜索蓝牙设备中...";
          this.canvas.buttonText = "";
        } else if (this.canvas.language == GameCanvas.LANG_EN) {
          this.canvas.statusText = "In searching...";
          this.canvas.buttonText = "";
        } else if ((this.canvas.language == GameCanvas.LANG_HK) || (this.canvas.language == GameCanvas.LANG_TC)) {
          this.canvas.statusText = "搜索藍牙設備中...";
          this.canvas.buttonText = "";
        }
        this.canvas.pendingAction = 5;
        this.nextAction = 3;
        new Thread(this).start(); return;
      }if (this.canvas.language == GameCanvas.LANG_SC) {
        this.canvas.statusText = "没有合适的蓝牙设备";
        this.canvas.buttonText = "";
      } else if (this.canvas.language == GameCanvas.LANG_EN) {
        this.canvas.statusText = "No suitable host";
        this.canvas.buttonText = "";
      } else if ((this.canvas.language == GameCanvas.LANG_HK) || (this.canvas.language == GameCanvas.LANG_TC)) {
        this.canvas.statusText = "沒有合適的藍牙設備";
        this.canvas.buttonText = "";
      }
      this.canvas.pendingAction = 6;
      return;
    }
  }

  /**
   * Opens an L2CAP client connection using the service record found for dest, so
   * dest.serviceRecord must have been filled in by servicesDiscovered. On success it sets
   * pendingAction 9 and starts receiveLoop on a new thread, returning before the final
   * pendingAction 8. Both failure paths reach that final assignment.
   */
  private void connect(BluetoothPeer dest) {
    // No authentication or encryption is required, and master is false,
    // meaning this side does not insist on the master role.
    String url = dest.serviceRecord.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
    System.out.println("Connect to host " + dest.friendlyName + ", " + url);

    try { this.canvas.clientConnection = ((L2CAPConnection)Connector.open(url));
      System.out.println("Connect to host " + dest.friendlyName + "(" +
        dest.address + ") success");

      if (this.canvas.language == GameCanvas.LANG_SC) {
        this.canvas.statusText = "等待开始游戏...";
        this.canvas.buttonText = "";
      } else if (this.canvas.language == GameCanvas.LANG_EN) {
        this.canvas.statusText = "Waiting for start...";
        this.canvas.buttonText = "";
      } else if ((this.canvas.language == GameCanvas.LANG_HK) || (this.canvas.language == GameCanvas.LANG_TC)) {
        this.canvas.statusText = "等待開始遊戲...";
        this.canvas.buttonText = "";
      }

      this.canvas.pendingAction = 9;
      this.nextAction = 5;
      // receiveLoop later checks pendingAction 9 on CONNECTING_SCREEN to recognise this
      // waiting-client state if the link drops.
      new Thread(this).start();
      return; } catch (IOException e) { e.printStackTrace();
      // clientConnection is assigned only when open returns, so this closes whatever connection
      // the canvas still holds.
      if (this.canvas.clientConnection != null) {
        try {
          this.canvas.clientConnection.close();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
      if (this.canvas.language == GameCanvas.LANG_SC) {
        this.canvas.statusText = "连接失败";
        this.canvas.buttonText = "";
      } else if (this.canvas.language == GameCanvas.LANG_EN) {
        this.canvas.statusText = "Connection failed";
        this.canvas.buttonText = "";
      } else if ((this.canvas.language == GameCanvas.LANG_HK) || (this.canvas.language == GameCanvas.LANG_TC)) {
        this.canvas.statusText = "連接失敗";
        this.canvas.buttonText = "";
      }
      System.out.println("Connect " + dest.friendlyName + " failed");
    } catch (SecurityException se)
    {
      se.printStackTrace();
      if (this.canvas.language == GameCanvas.LANG_SC) {
        this.canvas.statusText = "请选择使用蓝牙功能";
        this.canvas.buttonText = "";
      } else if (this.canvas.language == GameCanvas.LANG_EN) {
        this.canvas.statusText = "Please allow game";
        this.canvas.buttonText = "to use bluetooth";
      } else if ((this.canvas.language == GameCanvas.LANG_HK) || (this.canvas.language == GameCanvas.LANG_TC)) {
        this.canvas.statusText = "請選擇使用藍牙功能";
        this.canvas.buttonText = "";
      }
    }
    this.canvas.pendingAction = 8;
  }

  /**
   * Host side: blocks in acceptAndOpen on canvas.connectionNotifier until one client connects. The
   * notifier is then closed, so no further clients are accepted, and receiveLoop is started on a
   * new thread. Every failure path reports through pendingAction 3 and closes the notifier,
   * ignoring errors from close.
   */
  private void acceptIncoming()
  {
    try {
      this.canvas.clientConnection = this.canvas.connectionNotifier
        .acceptAndOpen();
      String address = RemoteDevice.getRemoteDevice(
        this.canvas.clientConnection).getBluetoothAddress();
      System.out.println("接收到来自" + address + "的连接");

      // Screen 211 marks an accepted host connection; receiveLoop uses it to choose the recovery
      // path.
      this.canvas.screenState = 211;
      this.canvas.connectionNotifier.close();

      this.nextAction = 5;
      new Thread(this).start(); return;
    } catch (SecurityException se) { se.printStackTrace();
      if (this.canvas.language == GameCanvas.LANG_SC) {
        this.canvas.statusText = "请选择使用蓝牙功能";
        this.canvas.buttonText = "";
      } else if (this.canvas.language == GameCanvas.LANG_EN) {
        this.canvas.statusText = "Please allow game";
        this.canvas.buttonText = "to use bluetooth";
      } else if ((this.canvas.language == GameCanvas.LANG_HK) || (this.canvas.language == GameCanvas.LANG_TC)) {
        this.canvas.statusText = "請選擇使用藍牙功能";
        this.canvas.buttonText = "";
      }
      this.canvas.pendingAction = 3;

      if (this.canvas.connectionNotifier != null)
        try {
          this.canvas.connectionNotifier.close();
        }
        catch (IOException ex)
        {
        }
    } catch (BluetoothStateException bse)
    {
      bse.printStackTrace();
      if (this.canvas.language == GameCanvas.LANG_SC) {
        this.canvas.statusText = "请打开蓝牙功能";
        this.canvas.buttonText = "";
      } else if (this.canvas.language == GameCanvas.LANG_EN) {
        this.canvas.statusText = "Please turn on the";
        this.canvas.buttonText = "bluetooth in 'Settings'";
      } else if ((this.canvas.language == GameCanvas.LANG_HK) || (this.canvas.language == GameCanvas.LANG_TC)) {
        this.canvas.statusText = "請打開藍牙功能";
        this.canvas.buttonText = "";
      }
      this.canvas.pendingAction = 3;

      if (this.canvas.connectionNotifier != null)
        try {
          this.canvas.connectionNotifier.close();
        }
        catch (IOException ex)
        {
        }
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
      if (this.canvas.language == GameCanvas.LANG_SC) {
        this.canvas.statusText = "连接失败";
        this.canvas.buttonText = "";
      } else if (this.canvas.language == GameCanvas.LANG_EN) {
        this.canvas.statusText = "Connection failed";
        this.canvas.buttonText = "";
      } else if ((this.canvas.language == GameCanvas.LANG_HK) || (this.canvas.language == GameCanvas.LANG_TC)) {
        this.canvas.statusText = "連接失敗";
        this.canvas.buttonText = "";
      }
      this.canvas.pendingAction = 3;

      if (this.canvas.connectionNotifier != null)
        try {
          this.canvas.connectionNotifier.close();
        }
        catch (IOException ex2)
        {
        }
    }
  }

  /**
   * Reads packets until receive returns -1 or throws. Each packet is queued as a new array under
   * the incomingMessages monitor, and one waiting consumer is notified. A zero-length packet
   * queues nothing but still sends the notify.
   */
  private void receiveLoop()
  {
    try
    {
      // One buffer of bufferSize bytes, 512 by default, is allocated for the whole loop and handed
      // to receive on every pass; each packet is queued as its own copy of the bytes received.
      byte[] fromDest = new byte[this.bufferSize];
      int bytes = this.canvas.clientConnection.receive(fromDest);
      while (bytes != -1) {
        synchronized (this.canvas.incomingMessages) {
          if (bytes > 0) {
            byte[] message = new byte[bytes];
            System.arraycopy(fromDest, 0, message, 0, bytes);
            this.canvas.incomingMessages.addElement(message);
          }
          this.canvas.incomingMessages.notify();
        }
        bytes = this.canvas.clientConnection.receive(fromDest);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      System.out.println("Connection failed");

      if ((this.canvas.screenState == GameCanvas.CONNECTING_SCREEN) &&
        (this.canvas.pendingAction == 9)) {
        if (this.canvas.language == GameCanvas.LANG_SC) {
          this.canvas.statusText = "连接断开";
          this.canvas.buttonText = "";
        } else if (this.canvas.language == GameCanvas.LANG_EN) {
          this.canvas.statusText = "Disconnected";
          this.canvas.buttonText = "";
        } else if ((this.canvas.language == GameCanvas.LANG_HK) || (this.canvas.language == GameCanvas.LANG_TC)) {
          this.canvas.statusText = "連接斷開";
          this.canvas.buttonText = "";
        }
        this.canvas.pendingAction = 8;
      }
      else if (this.canvas.screenState == 211) {
        if (this.canvas.language == GameCanvas.LANG_SC) {
          this.canvas.statusText = "连接断开";
          this.canvas.buttonText = "";
        } else if (this.canvas.language == GameCanvas.LANG_EN) {
          this.canvas.statusText = "Disconnected";
          this.canvas.buttonText = "";
        } else if ((this.canvas.language == GameCanvas.LANG_HK) || (this.canvas.language == GameCanvas.LANG_TC)) {
          this.canvas.statusText = "連接斷開";
          this.canvas.buttonText = "";
        }
        this.canvas.pendingAction = 3;
        this.canvas.screenState = GameCanvas.GAME_AS_SERVER_SCREEN;
        if (this.canvas.clientConnection != null)
          try {
            this.canvas.clientConnection.close();
          }
          catch (IOException ioe)
          {
          }
      }
      else if (this.canvas.screenState == 24) {
        if ((this.canvas.state != 6) && (this.canvas.state != 5)) {
          if (this.canvas.language == GameCanvas.LANG_SC) {
            this.canvas.statusText = "连接断开";
            this.canvas.buttonText = "";
          } else if (this.canvas.language == GameCanvas.LANG_EN) {
            this.canvas.statusText = "Disconnected";
            this.canvas.buttonText = "";
          } else if ((this.canvas.language == GameCanvas.LANG_HK) || (this.canvas.language == GameCanvas.LANG_TC)) {
            this.canvas.statusText = "連接斷開";
            this.canvas.buttonText = "";
          }
          if (this.canvas.connectionRole == 1) {
            this.canvas.pendingAction = 3;
            this.canvas.screenState = GameCanvas.GAME_AS_SERVER_SCREEN;
            if (this.canvas.clientConnection != null)
              try {
                this.canvas.clientConnection.close();
              }
              catch (IOException ioe)
              {
              }
          }
          else if (this.canvas.connectionRole == 2) {
            this.canvas.screenState = GameCanvas.CONNECTING_SCREEN;
            this.canvas.pendingAction = 8;
          }
        }
      }
    }
  }

  /**
   * Entry point for every worker thread; each thread performs the single step chosen by nextAction
   * and then ends.
   */
  public void run()
  {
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

  /**
   * Starts with all search flags cleared and a 512-byte receive buffer size.
   */
  public BluetoothLink(GameCanvas canvas)
  {
    this.searchFailed = false;
    this.searchDone = false;
    this.serviceFound = false;

    this.lock = new Object();
    this.bufferSize = 512;this.canvas = canvas;
  }
}
