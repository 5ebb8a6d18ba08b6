/*
 * The four states an event can take: scheduled, missed, completed or deferred.
 */
package com.meldaro.diaries.entities.enums;

public enum EventStatus {
    Scheduled,
    Missed,
    Completed,
    Deferred
}
