/*
 * Queues input events as small records in five lists, and in update replays them to CppCom while
 * holding MainActivity.eventMutex. The replay goes touch, pen, keyboard, gamepad keys, gamepad
 * axes, then any pending text. After that every list and the text are emptied, so each queued
 * event is delivered once.
 */
package com.dalmelia.framework;

import java.util.ArrayList;
import java.util.List;

public class States {
		
		class touch
		{
			public int id = -1, x = 0, y = 0, action = 0;
			touch(int i, int _x, int _y, int _action)
			{
				id = i; x = _x; y = _y; action = _action;
			}
		}
		/**
		 * Nothing in this class adds to these lists; update only reads and clears them.
		 */
		public List<touch> touchStates = new ArrayList<touch>();
		
		
		
		class pen
		{
			public int id = -1, x = 0, y = 0, action = 0;
			public float pressure = 0.0f;
			pen(int i, int _x, int _y, int _action, float _pressure)
			{
				id = i; x = _x; y = _y; action = _action; pressure = _pressure;
			}
		}
		public List<pen> penStates = new ArrayList<pen>();
		
		
	
		class keyboard
		{
			public int key = -1;
			public boolean state;
			keyboard(int k, boolean s)
			{
				key = k; state = s;
			}
		}
		public List<keyboard> keyboardStates = new ArrayList<keyboard>();
		
		
		
		class gamePadKey
		{
			public int devId, key;
			public boolean state;
			gamePadKey(int id, int k, boolean s)
			{
				devId = id; key = k; state = s;
			}
		}
		public List<gamePadKey> gamepadKeyStates = new ArrayList<gamePadKey>();
	
	
	class gamePadAxis
	{
		public int devId, axis;
		public float value;
		gamePadAxis(int id, int _axis, float _val)
		{
			devId = id; axis = _axis; value = _val;
		}
	}
	public List<gamePadAxis> gamepadAxisStates = new ArrayList<gamePadAxis>();
	

	/**
	 * Does not take the lock itself; update calls it while holding eventMutex.
	 */
	void clear() {
		touchStates.clear();
		penStates.clear();
		keyboardStates.clear();
		gamepadKeyStates.clear();
		gamepadAxisStates.clear();
	}
	
	
	void update()
	{
		// The lock is held through the whole replay and the clear. Code taking the same lock
		// therefore cannot add an event that would be cleared without being sent.
		MainActivity.eventMutex.lock();

		for (touch touchState : this.touchStates) {
			CppCom.touch(touchState.id, touchState.x, touchState.y, touchState.action);
		}          
	    
	    for (pen penState : this.penStates) {
			CppCom.pen(penState.id, penState.x, penState.y, penState.action, penState.pressure);
		}
	    
		for (keyboard keyboardState : this.keyboardStates) {
			CppCom.setKeyState(keyboardState.key, keyboardState.state);
		}
	    
		for (gamePadKey gamePadKeyState : this.gamepadKeyStates) {
			CppCom.gamePadKeyState(gamePadKeyState.devId, gamePadKeyState.key, gamePadKeyState.state);
		}
		
		for (gamePadAxis gamepadAxisState : this.gamepadAxisStates) {
			CppCom.gamePadAxisMovement(gamepadAxisState.devId, gamepadAxisState.axis, gamepadAxisState.value);
		}
        
        // The text is sent once and then reset to empty, so the next update sends only text added
        // since.
        if (MainActivity.newInputText.length() > 0)
        {
        	CppCom.textInput(MainActivity.newInputText);
        	MainActivity.newInputText = "";
        }
		
        clear();
		MainActivity.eventMutex.unlock();
	}
	
}
