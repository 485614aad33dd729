package host;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator without a window, the way the README's start command does,
 * and reaches the game by reflection: its classes come from the host's MIDlet class loader.
 */
public final class Phone {

    /**
     * Key codes as the device in device/device.xml sends them.
     */
    public static final int SOFT_LEFT = -1, SOFT_RIGHT = -4, UP = -59, DOWN = -60, LEFT = -61,
            RIGHT = -62, FIRE = -26;

    public final Object midlet, canvas, game;

    private Phone(Object midlet) {
        this.midlet = midlet;
        // Both fields are reached by reflection, since the game's classes belong to the MIDlet's
        // class loader.
        canvas = get(midlet, "gameCanvas");
        game = get(canvas, "scene");
    }

    /** Starts the game and waits until the splash screens have given way to the menu. */
    public static Phone start(String... hostOptions) {
        // The host options go first, so the MIDlet class name stays the last argument.
        String[] args = {"--device", "device/device.xml", "--appclasspath", "target/classes",
            "--propertiesjad", "program.jad", "ru.lanvetia.magicball.MIDlet"};
        String[] all = new String[hostOptions.length + args.length];
        System.arraycopy(hostOptions, 0, all, 0, hostOptions.length);
        System.arraycopy(args, 0, all, hostOptions.length, args.length);
        Headless.main(all);
        Phone phone = new Phone(MIDletBridge.getCurrentMIDlet());
        // State 0 is the main menu. The splash screens come before it.
        phone.waitFor("the menu after the splash screens", () -> phone.intOf(phone.game, "state") == 0, 20000);
        return phone;
    }

    /** Starts the game, answers the music question and waits for the main menu. */
    public static Phone startToMenu(boolean music) {
        Phone phone = start();
        // The left soft key answers yes to music, and the right one answers no.
        phone.pressTo(music ? SOFT_LEFT : SOFT_RIGHT, 0);
        return phone;
    }

    /** From the main menu with Play selected: the first level of the list, until play begins. */
    public Object playFirstLevel() {
        // Play opens the level list, screen 20, and FIRE loads its first entry.
        pressTo(FIRE, 20);
        press(FIRE);
        waitForPlay();
        return engine();
    }

    /** Waits until a level has loaded and its camera sweep has given way to play. */
    public void waitForPlay() {
        // State 1 alone is not enough: mode 0 is the camera sweep, and play starts at mode 1.
        waitFor("play to begin", () -> intOf(game, "state") == 1 && intOf(engine(), "mode") == 1, 20000);
    }

    /** Lets a bonus of the given type fall onto the paddle from just above it. */
    public void dropOnPaddle(int type) {
        Object bite = get(engine(), "bite");
        call(engine(), "spawnProjectile", type, call(bite, "getX"), (Float) call(bite, "getY") + 5);
    }

    /** From play: the finish bonus falls onto the paddle, until the level-complete screen. */
    public void finishLevel() {
        // Type 6 is the finish bonus, and catching it ends the level.
        dropOnPaddle(6);
        waitFor("the level-complete screen", () -> screen() == 15, 3000);
    }

    /** From play: pause, then the pause menu's last entry, back to the main menu. */
    public void leaveToMainMenu() {
        pressTo(SOFT_LEFT, 10);
        // The pause menu's entries are continue, camera, help, options and main menu, so four
        // steps down reach the last one.
        for (int i = 0; i < 4; i++)
            press(DOWN);
        pressTo(FIRE, 0);
    }

    public Object engine() {
        return get(game, "engine");
    }

    public java.util.Vector<?> vector(Object target, String name) {
        return (java.util.Vector<?>) get(target, name);
    }

    public String text(int index) {
        // Strings of the language currently chosen, so expected texts follow the language setting.
        return ((String[]) get("unnamed.StringTable", "strings"))[index];
    }

    /** The colour of a pixel the host shows on the phone's screen. */
    public int pixel(int x, int y) {
        int[] argb = new int[1];
        ((org.microemu.device.j2se.J2SEDeviceDisplay) org.microemu.device.DeviceFactory.getDevice()
            .getDeviceDisplay()).getDisplayImage().getRGB(argb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte, so callers compare plain 0xRRGGBB values.
        return argb[0] & 0xFFFFFF;
    }

    /** How many pixels of the square at x, y with the given side the screen shows in colour rgb. */
    public int pixels(int x, int y, int side, int rgb) {
        int count = 0;
        // i walks the square row by row. With side 8, i = 10 is the pixel at x+2, y+1.
        for (int i = 0; i < side * side; i++)
            if (pixel(x + i % side, y + i / side) == rgb)
                count++;
        return count;
    }

    public Object menu() {
        return get(game, "mainMenu");
    }

    public int screen() {
        return intOf(menu(), "screenId");
    }

    /** Presses and releases a key, each edge seen by a frame of the game. */
    public void press(int keyCode) {
        hold(keyCode, 0);
    }

    public void hold(int keyCode, long millis) {
        // The bit for this key in the canvas's key masks.
        int mask = (Integer) call("unnamed.Resources", "toKeyMask", keyCode);
        call(canvas, "keyPressed", keyCode);
        // Waiting until the previous frame's mask shows the key ensures a frame saw the press. A
        // press and release inside one frame could otherwise go unseen.
        waitFor("the game to see the key", () -> (intOf(canvas, "prevKeys") & mask) == mask, 5000);
        pause(millis);
        call(canvas, "keyReleased", keyCode);
        // A key that takes the canvas off the screen is not seen released until it comes back.
        waitFor("the game to see the key released", () -> (intOf(canvas, "prevKeys") & mask) == 0
            || !(Boolean) call(canvas, "isShown"), 5000);
    }

    /** Presses a key and waits until the menu shows the given screen. */
    public void pressTo(int keyCode, int screen) {
        press(keyCode);
        waitFor("menu screen " + screen, () -> screen() == screen, 5000);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Checks the condition between frames, since a frame changes several fields in turn. */
    public void waitFor(String what, Condition condition, long millis) {
        // The condition is tested before the deadline check, so it always gets at least one look,
        // even with 0 ms.
        long end = System.currentTimeMillis() + millis;
        try {
            while (!holdsBetweenFrames(condition)) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out waiting for " + what);
                pause(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what + ": " + e);
        }
    }

    private boolean holdsBetweenFrames(Condition condition) throws Exception {
        // Frames hold the canvas lock while they run, so a condition reading several fields sees
        // them all from the same frame.
        synchronized (canvas) {
            return condition.holds();
        }
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public int intOf(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    public boolean boolOf(Object target, String name) {
        return ((Boolean) get(target, name)).booleanValue();
    }

    /** A field of target, or a static field when target is a class name such as "unnamed.Engine". */
    public Object get(Object target, String name) {
        try {
            Field f = field(target, name);
            // A String target means a static field, so the fields of a String itself cannot be
            // read this way.
            return f.get(target instanceof String ? null : target);
        } catch (Exception e) {
            throw new AssertionError(name + ": " + e);
        }
    }

    public void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof String ? null : target, value);
        } catch (Exception e) {
            throw new AssertionError(name + ": " + e);
        }
    }

    /** Calls a method by name and argument count, or a static one when target is a class name. */
    public Object call(Object target, String name, Object... args) {
        try {
            // Takes the first method with the right name and argument count, searching subclass
            // first. Overloads with the same count are not told apart.
            for (Class<?> c = type(target); c != null; c = c.getSuperclass())
                for (Method m : c.getDeclaredMethods())
                    if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                        m.setAccessible(true);
                        return m.invoke(target instanceof String ? null : target, args);
                    }
            throw new NoSuchMethodException(name);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // The game's own exception is reported, not the reflection wrapper.
            throw new AssertionError(name + ": " + e.getCause(), e.getCause());
        } catch (Exception e) {
            throw new AssertionError(name + ": " + e);
        }
    }

    private Field field(Object target, String name) throws Exception {
        for (Class<?> c = type(target); c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        throw new NoSuchFieldException(name);
    }

    private Class<?> type(Object target) throws Exception {
        // Class names resolve through the MIDlet's loader, and the class is initialised so its
        // static fields hold their values. The test's own loader would not reach these classes.
        return target instanceof String
            ? Class.forName((String) target, true, midlet.getClass().getClassLoader())
            : target.getClass();
    }
}
