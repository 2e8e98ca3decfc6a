/*
 * Declares a class with no fields or methods, so it holds no state and sends nothing.
 */
package tw.norratec.gulu.reactnative;

public class RNActivityEventManager {
}
