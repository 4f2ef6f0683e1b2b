package com.velraro;

/** The application class that Android creates. */
public class MainApplication extends ApplicationBase {
}
