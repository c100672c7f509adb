// Stand-in for the Unity engine, the host that loads this plug-in: UnitySendMessage
// prints the object, method and message that the game would receive.
package com.unity3d.player;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
	}
}
