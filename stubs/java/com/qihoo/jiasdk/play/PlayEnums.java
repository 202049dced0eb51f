// Stand-in for the Qihoo 360 camera SDK (com.qihoo.jiasdk, not served): the player's states.
package com.qihoo.jiasdk.play;

public class PlayEnums {

	public enum PlayStatus {
		Unknown, MasterConnecting, PlayerConnecting, PlayerWaiting, MasterFailed, CameraOffline, SoftSwitchOff, PlayerFailed, Playing
	}
}
