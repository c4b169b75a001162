package jp.daldalor.iqon.events;

/**
 * Adds no fields; only its type and AbstractEvent state set it apart.
 */
public class SetDeleteEvent extends AbstractEvent
{
}
