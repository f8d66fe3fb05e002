/*
 * Creates a FileChooserViewModel when the requested class is FileChooserViewModel or one of its
 * supertypes. Any other class throws IllegalArgumentException.
 */
package com.zoho.desk.filechooser;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class ViewModelFactory implements ViewModelProvider.Factory {

    @Override
    public final <T extends ViewModel> T create(Class<T> modelClass) {

        if (modelClass.isAssignableFrom(FileChooserViewModel.class)) {
            return (T) new FileChooserViewModel();
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
