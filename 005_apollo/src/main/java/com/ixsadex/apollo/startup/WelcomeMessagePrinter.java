package com.ixsadex.apollo.startup;

import com.google.common.eventbus.Subscribe;
import com.ixsadex.apollo.startup.events.DependencyResolutionCompleteEvent;
import com.netflix.governator.annotations.AutoBindSingleton;
import com.netflix.governator.annotations.Configuration;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Listens to the Guava eventbus and prints out a friendly welcome message if one has
 * been specified.  This class is used exclusively to give some context to the application
 * itself and should not be used to print information about a particular subsystem or service.
 *
 */
@AutoBindSingleton
public class WelcomeMessagePrinter
{
    private static final Logger log = LoggerFactory.getLogger(WelcomeMessagePrinter.class);

    @Configuration("welcome.banner")
    String welcomeMessage;

    @Configuration("print.welcome")
    Boolean printWelcome = true;

    @Subscribe
    public void printWelcomeMessage(DependencyResolutionCompleteEvent event)
    {
        // Missing print.welcome defaults to printing. Nothing is printed without a banner.
        if ((printWelcome == null || printWelcome) && welcomeMessage != null) {
            log.info(
                "\n" +
                    welcomeMessage
                        .replace("\\r\\n", "\n")
                        .replace("\\\\", "\\")

            );
        }
    }
}
