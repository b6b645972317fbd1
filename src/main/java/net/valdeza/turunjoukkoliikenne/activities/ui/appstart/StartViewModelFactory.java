/*
 * Creates the start-up view model on request and rejects any other class with an
 * IllegalArgumentException.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds the start-up flow's AppStartViewModel for AppStartActivity's view model store.
 */
class StartViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts a supertype such as ViewModel itself, since a new
        // AppStartViewModel satisfies that request too.
        if (modelClass.isAssignableFrom(AppStartViewModel.class)) {
            return (T) new AppStartViewModel();
        }
        throw new IllegalArgumentException("Unknown view model " + modelClass.getName());
    }
}
