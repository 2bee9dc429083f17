/*
 * Stand-in for the game's native engine (the library "app" behind CppCom's native methods), as a
 * Robolectric shadow of CppCom named in robolectric.properties. Each native method that the Java
 * side calls prints one line, its name and arguments, and is kept for tests to read. getMessage()
 * hands out, in order, the lines of the file named by -Dengine.messages=FILE and the messages that
 * a test queues, then "". translate gives its text back unchanged.
 */
package standin;

import com.dalmelia.framework.CppCom;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records every shadowed CppCom call, in order, in a static list and prints it, while getMessage
 * takes messages from a static queue. Both are concurrent collections, so calls from other threads
 * can be added while a test reads them. reset empties both before each Host starts.
 */
@Implements(CppCom.class)
public class Engine {

	/** One call that the engine received. */
	public static class Call {
		public final String name;
		public final List<Object> args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = Arrays.asList(args);
		}

		@Override
		public String toString() {
			StringBuilder line = new StringBuilder(name).append('(');
			for (int i = 0; i < args.size(); i++) {
				Object arg = args.get(i);
				line.append(i > 0 ? ", " : "").append(arg instanceof byte[] ? "byte[" + ((byte[]) arg).length + "]" : arg);
			}
			return line.append(')').toString();
		}
	}

	private static final List<Call> calls = new CopyOnWriteArrayList<>();
	private static final Queue<String> messages = new ConcurrentLinkedQueue<>();

	/** Queues a message for getMessage(). */
	public static void queue(String message) {
		messages.add(message);
	}

	public static boolean hasMessages() {
		return !messages.isEmpty();
	}

	/** The calls received so far, in order. */
	public static List<Call> calls() {
		return new ArrayList<>(calls);
	}

	/** The arguments of each call of that name, in order. */
	public static List<List<Object>> calls(String name) {
		List<List<Object>> found = new ArrayList<>();
		for (Call call : calls) {
			if (call.name.equals(name))
				found.add(call.args);
		}
		return found;
	}

	/**
	 * A new process: no calls yet, and the messages of the file named by -Dengine.messages, if any,
	 * queued again.
	 */
	public static void reset() {
		calls.clear();
		messages.clear();
		String file = System.getProperty("engine.messages", "");
		if (file.isEmpty())
			return;
		try {
			for (String line : Files.readAllLines(Paths.get(file))) {
				if (!line.isEmpty())
					messages.add(line);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("engine.messages: cannot read " + file, e);
		}
	}

	private static void call(String name, Object... args) {
		Call call = new Call(name, args);
		calls.add(call);
		System.out.println("engine: " + call);
	}

	/** Stands in for loading the native library: nothing to load. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void main() {
		call("main");
	}

	@Implementation
	protected static void init() {
		call("init");
	}

	@Implementation
	protected static void reInit() {
		call("reInit");
	}

	@Implementation
	protected static void frame() {
		call("frame");
	}

	@Implementation
	protected static void cleanup() {
		call("cleanup");
	}

	@Implementation
	protected static void onResume() {
		call("onResume");
	}

	@Implementation
	protected static void onPause() {
		call("onPause");
	}

	@Implementation
	protected static void onStop() {
		call("onStop");
	}

	@Implementation
	protected static void cameraAvailable(boolean available) {
		call("cameraAvailable", available);
	}

	@Implementation
	protected static void cameraImage(byte[] data, int width, int height, boolean frontCamera) {
		call("cameraImage", data, width, height, frontCamera);
	}

	@Implementation
	protected static void cameraImageJPEG(byte[] data, int width, int height, boolean frontCamera) {
		call("cameraImageJPEG", data, width, height, frontCamera);
	}

	@Implementation
	protected static void pen(int id, float x, float y, int action, float pressure) {
		call("pen", id, x, y, action, pressure);
	}

	@Implementation
	protected static void touch(int id, float x, float y, int action) {
		call("touch", id, x, y, action);
	}

	@Implementation
	protected static void sensorSet(int type, float x, float y, float z) {
		call("sensorSet", type, x, y, z);
	}

	@Implementation
	protected static void accelerometerAvailable(boolean available) {
		call("accelerometerAvailable", available);
	}

	@Implementation
	protected static void gyroAvailable(boolean available) {
		call("gyroAvailable", available);
	}

	@Implementation
	protected static void gamePadConnected(int id) {
		call("gamePadConnected", id);
	}

	@Implementation
	protected static void gamePadDisconnected(int id) {
		call("gamePadDisconnected", id);
	}

	@Implementation
	protected static void gamePadReset() {
		call("gamePadReset");
	}

	@Implementation
	protected static void gamePadAxisMovement(int id, int axis, float value) {
		call("gamePadAxisMovement", id, axis, value);
	}

	@Implementation
	protected static void gamePadKeyState(int id, int keyCode, boolean pressed) {
		call("gamePadKeyState", id, keyCode, pressed);
	}

	@Implementation
	protected static void gamePadSetName(int id, String name) {
		call("gamePadSetName", id, name);
	}

	@Implementation
	protected static void gamePadAxisAvailability(int id, int code, boolean available) {
		call("gamePadAxisAvailability", id, code, available);
	}

	@Implementation
	protected static void gameCenterAvailable(boolean available) {
		call("gameCenterAvailable", available);
	}

	@Implementation
	protected static void gameCenterResetAchievement(String key) {
		call("gameCenterResetAchievement", key);
	}

	@Implementation
	protected static void gameCenterSetPlayerInfo(String id, String name) {
		call("gameCenterSetPlayerInfo", id, name);
	}

	@Implementation
	protected static void setSafeArea(int x, int y, int width, int height) {
		call("setSafeArea", x, y, width, height);
	}

	@Implementation
	protected static void setTouchAvailable(boolean supported) {
		call("setTouchAvailable", supported);
	}

	@Implementation
	protected static void setKeyState(int keyCode, boolean pressed) {
		call("setKeyState", keyCode, pressed);
	}

	@Implementation
	protected static void setKeyboardAvailable(boolean available) {
		call("setKeyboardAvailable", available);
	}

	@Implementation
	protected static void networkState(boolean connected, boolean wifi, boolean mobile, boolean roaming, boolean metered) {
		call("networkState", connected, wifi, mobile, roaming, metered);
	}

	@Implementation
	protected static void inAppPurchaseAvailable(boolean available) {
		call("inAppPurchaseAvailable", available);
	}

	@Implementation
	protected static void inAppPurchase(String products, boolean restored) {
		call("inAppPurchase", products, restored);
	}

	@Implementation
	protected static void inAppPurchaseCanceled(String products) {
		call("inAppPurchaseCanceled", products);
	}

	@Implementation
	protected static void inAppPurchaseFailed(String products, boolean restored) {
		call("inAppPurchaseFailed", products, restored);
	}

	@Implementation
	protected static void inAppSetPrice(String product, String price) {
		call("inAppSetPrice", product, price);
	}

	@Implementation
	protected static void resize(int x, int y, int screenWidth, int screenHeight, int width, int height) {
		call("resize", x, y, screenWidth, screenHeight, width, height);
	}

	@Implementation
	protected static String getMessage() {
		String message = messages.poll();
		message = message == null ? "" : message;
		calls.add(new Call("getMessage", new Object[0]));
		System.out.println("engine: getMessage() -> \"" + message + "\"");
		return message;
	}

	@Implementation
	protected static void batteryLevel(float level) {
		call("batteryLevel", level);
	}

	@Implementation
	protected static void textInput(String text) {
		call("textInput", text);
	}

	@Implementation
	protected static void backKeyPress() {
		call("backKeyPress");
	}

	@Implementation
	protected static void menuKeyPress() {
		call("menuKeyPress");
	}

	@Implementation
	protected static void adSetInterstitialLoaded(boolean available) {
		call("adSetInterstitialLoaded", available);
	}

	@Implementation
	protected static void adSetBannerLoaded(boolean available) {
		call("adSetBannerLoaded", available);
	}

	@Implementation
	protected static void adSetRewardLoaded(boolean available) {
		call("adSetRewardLoaded", available);
	}

	@Implementation
	protected static void adSetInterstitialClosed() {
		call("adSetInterstitialClosed");
	}

	@Implementation
	protected static void adSetInterstitialClicked() {
		call("adSetInterstitialClicked");
	}

	@Implementation
	protected static void adSetBannerClicked() {
		call("adSetBannerClicked");
	}

	@Implementation
	protected static void adSetRewardClicked() {
		call("adSetRewardClicked");
	}

	@Implementation
	protected static void adSetRewarded(String host, int amount) {
		call("adSetRewarded", host, amount);
	}

	@Implementation
	protected static String translate(String text) {
		call("translate", text);
		return text;
	}

	@Implementation
	protected static void deviceData(String packageName, String address, String dataDir, String uid, String language, String androidVersion, String deviceName, String deviceType, int screenWidth, int screenHeight, float xdpi, float ydpi, boolean isHomeDevice) {
		call("deviceData", packageName, address, dataDir, uid, language, androidVersion, deviceName, deviceType, screenWidth, screenHeight, xdpi, ydpi, isHomeDevice);
	}
}
