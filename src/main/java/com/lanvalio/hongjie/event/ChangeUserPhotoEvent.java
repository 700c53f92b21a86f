package com.lanvalio.hongjie.event;

/**
 * The user's photo was uploaded; screens showing it reload it.
 */
public class ChangeUserPhotoEvent {
}
