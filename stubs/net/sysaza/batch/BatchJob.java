package net.sysaza.batch;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;
import java.util.*;
import java.util.function.*;
import java.time.*;
import java.io.*;
import java.util.regex.Pattern;
import org.bson.Document;

public interface BatchJob {
    BatchJobContext getJobContext();
    boolean checkJobContext();
    void execute(NwContext nwUserContext) throws NwException;
    NotificationStatus getNotificationStatus();
    String getNotificationMessage(NwContext nwContext);
    String getNotificationDetails(NwContext nwContext);
}
