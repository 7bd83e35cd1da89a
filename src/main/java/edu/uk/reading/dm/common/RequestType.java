package edu.uk.reading.dm.common;

/**
 * What a message asks for: inform and request start a task, reply answers the active task.
 */
public enum RequestType {
	inform, request, reply, cancel, query, error
}
