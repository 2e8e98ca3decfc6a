/*
 * Carries no data; its type is its only information.
 */
package tw.norratec.gulu.event;

public class UpdateShopRecordEvent {
}
