/*
 * Serializable base for models holding a Context and an AppController. Both are transient, so they
 * are null after deserialization and must be assigned again.
 */
package torrolix.com.httb.torrolix.model;

import android.content.Context;

import torrolix.com.httb.torrolix.controller.AppController;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {

    public transient Context context;
    public transient AppController controller;

    public BaseModel(Context context, AppController controller) {
        this.controller = controller;
        this.context = context;
    }
}
