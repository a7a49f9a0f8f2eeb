/*
 * Runs a one-second polling loop, started by startRunning once the application is ready. Each tick
 * reads every stored schedule and computes its latest due time. For each due time it manages to
 * claim in ZooKeeper, it hands the call to a one-off task, so a slow call does not hold up the
 * loop. The REST methods only validate and store schedules; the loop sees changes on its next tick
 * because it rereads the store each time. startRunning must run before the loop or claim, since it
 * sets the Curator client they use.
 */
package com.ixsadex.apollo.resources;

import com.google.inject.Inject;
import com.ixsadex.apollo.call.Call;
import com.ixsadex.apollo.call.CallFactory;
import com.ixsadex.apollo.client.resources.SchedulerClientResource;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Schedule;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.component.ItemReadStore;
import com.ixsadex.apollo.component.ItemStoreException;
import com.ixsadex.apollo.component.ScheduledRunnableComponent;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.ixsadex.apollo.service.scheduler.ScheduleStore;
import com.ixsadex.apollo.startup.WhenReady;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.spi.resource.Singleton;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;
import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.data.Stat;

/**
 * The scheduler service: stores schedules and runs each active one at its interval, counted from its
 * start time, by making its call (solr://, service://) through the CallFactory. Which due time a
 * schedule last ran for is kept in ZooKeeper (/scheduler/runs/{id}), so of several nodes only the
 * one that records a due time first runs it.
 */
@Singleton
@ServiceName("scheduler")
@Path("/scheduler")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class SchedulerResource extends CuratorRegisteredResource implements SchedulerClientResource {
  /**
   * Parent node of the run records; the schedule id is appended, giving /scheduler/runs/{id}.
   */
  public static final String RUNS_PATH = "/scheduler/runs/";
  /**
   * Name of the repeating task, and prefix of the one-off tasks, which are named scheduler.{id}.
   */
  public static final String TASK_NAME = "scheduler";

  private final ScheduleStore store;
  private final CallFactory callFactory;
  private final ScheduledRunnableComponent scheduler;
  /**
   * Not final: it is set only in startRunning.
   */
  private CuratorFramework curator;

  @Inject
  public SchedulerResource(CuratorServiceRegistryComponent serviceRegistry,
                           HistoryStore historyStore,
                           ConfigurationComponent config,
                           ServletContext context,
                           ScheduleStore store,
                           CallFactory callFactory,
                           ScheduledRunnableComponent scheduler) throws Exception {
    super(serviceRegistry, historyStore, config, context);
    this.store = store;
    this.callFactory = callFactory;
    this.scheduler = scheduler;
  }

  @WhenReady
  public void startRunning(ScheduleStore store, CuratorComponent curatorComponent) {
    this.curator = curatorComponent.get();
    scheduler.scheduleWithFixedDelay(TASK_NAME, new Runnable() {
      @Override
      public void run() {
        runDueSchedules(System.currentTimeMillis());
      }
    }, 1, 1, TimeUnit.SECONDS);
  }

  @PreDestroy
  public void stopRunning() {
    // Cancels only the repeating task; one-off runs already handed over are not cancelled here.
    scheduler.cancelTask(TASK_NAME, false);
  }

  @Override
  @GET
  @Path("schedules")
  public List<Schedule> getSchedules(@QueryParam("creatorType") String creatorType,
                                     @QueryParam("creatorId") String creatorId) throws RESTError {
    // A null filter matches every schedule; when both are given, a schedule must match both.
    List<Schedule> result = new ArrayList<>();
    for (Schedule schedule : store.getItems()) {
      if ((creatorType == null || creatorType.equals(schedule.creatorType)) &&
          (creatorId == null || creatorId.equals(schedule.creatorId))) {
        result.add(schedule);
      }
    }
    return result;
  }

  @Override
  @POST
  @Path("schedules")
  public void addSchedule(Schedule schedule) throws RESTError {
    // The id is filled in before validation so that its error messages name the schedule.
    if (schedule.id == null || schedule.id.isEmpty()) {
      schedule.id = UUID.randomUUID().toString();
    }
    validate(schedule);
    if (schedule.createTime == null) {
      schedule.createTime = new Date();
    }
    // Without a startTime the schedule starts at its creation time, so lastDueTime returns that
    // time on the first tick after it is stored.
    if (schedule.startTime == null) {
      schedule.startTime = schedule.createTime;
    }
    try {
      // Version 0 with the final true: an id already stored raises ItemVersionException, answered
      // as 409.
      store.putItem(schedule.id, schedule, 0, true);
    } catch (ItemStoreException.ItemVersionException e) {
      throw new RESTError(ClientResponse.Status.CONFLICT, Errors.General, "Schedule " + schedule.id + " already exists");
    } catch (ItemStoreException e) {
      throw new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, Errors.ZKPersistence, "Could not store schedule " + schedule.id, e);
    }
  }

  @Override
  @PUT
  @Path("schedules/{id}")
  public void updateSchedule(@PathParam("id") String id, Schedule schedule) throws RESTError {
    ItemReadStore.ItemAndVersion<Schedule> existing = store.getItem(id);
    if (!existing.isPresent()) {
      throw new RESTError(ClientResponse.Status.NOT_FOUND, Errors.General, "No schedule " + id);
    }
    // The path id wins over any id in the body.
    schedule.id = id;
    validate(schedule);
    // An omitted createTime is kept from the stored schedule, but an omitted startTime becomes
    // that createTime, not the stored startTime.
    if (schedule.createTime == null) {
      schedule.createTime = existing.get().createTime;
    }
    if (schedule.startTime == null) {
      schedule.startTime = schedule.createTime;
    }
    try {
      // Writes only if the stored version is still the one read above; otherwise the answer is
      // 409.
      store.putItem(id, schedule, existing.version());
    } catch (ItemStoreException.ItemVersionException e) {
      throw new RESTError(ClientResponse.Status.CONFLICT, Errors.General, "Schedule " + id + " was changed meanwhile");
    } catch (ItemStoreException e) {
      throw new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, Errors.ZKPersistence, "Could not store schedule " + id, e);
    }
  }

  private static void validate(Schedule schedule) throws RESTError {
    if (schedule.callParams == null || schedule.callParams.uri == null) {
      throw new RESTError(ClientResponse.Status.BAD_REQUEST, Errors.General, "Schedule " + schedule.id + " has no call uri");
    }
    // The unit is checked through unitMillis, whose -1 marks a null or unknown unit.
    if (schedule.interval < 1 || unitMillis(schedule.repeatUnit) < 0) {
      throw new RESTError(ClientResponse.Status.BAD_REQUEST, Errors.General,
          "Schedule " + schedule.id + " needs an interval of 1 or more SECOND, MINUTE, HOUR, DAY or WEEK");
    }
  }

  private static long unitMillis(String repeatUnit) {
    if (repeatUnit == null) return -1;
    // Units match case-insensitively, so "minute" is the same as "MINUTE".
    switch (repeatUnit.toUpperCase()) {
      case "SECOND": return TimeUnit.SECONDS.toMillis(1);
      case "MINUTE": return TimeUnit.MINUTES.toMillis(1);
      case "HOUR": return TimeUnit.HOURS.toMillis(1);
      case "DAY": return TimeUnit.DAYS.toMillis(1);
      case "WEEK": return TimeUnit.DAYS.toMillis(7);
      default: return -1;
    }
  }

  /**
   * The latest time at or before now that the schedule is due (start + k * interval), or -1 when
   * it is inactive, not started, ended or malformed.
   */
  static long lastDueTime(Schedule schedule, long now) {
    // Example: start 10:00, interval 15, unit MINUTE, now 10:47 gives a step of 900000 ms; 2820000
    // / 900000 = 3 by integer division, so the due time is 10:45, and every tick until 11:00
    // yields the same 10:45.
    long unit = unitMillis(schedule.repeatUnit);
    if (!schedule.active || schedule.startTime == null || unit < 0 || schedule.interval < 1) return -1;
    long start = schedule.startTime.getTime();
    // After endTime nothing is due, even if a due time before the end was never run.
    if (now < start || (schedule.endTime != null && now > schedule.endTime.getTime())) return -1;
    long step = unit * schedule.interval;
    // Only the latest due time is returned, so due times missed while no node was polling are not
    // made up.
    return start + (now - start) / step * step;
  }

  /**
   * Takes now as a parameter; the repeating task passes the current time.
   */
  void runDueSchedules(long now) {
    List<Schedule> schedules;
    try {
      schedules = store.getItems();
    } catch (Exception e) {
      // When the schedules cannot be read, this tick does nothing and the next tick tries again.
      log.warn("Could not read schedules", e);
      return;
    }
    for (final Schedule schedule : schedules) {
      long due = lastDueTime(schedule, now);
      // claim runs on the polling thread, so only the call itself goes to a separate task.
      if (due >= 0 && claim(schedule.id, due)) {
        scheduler.scheduleOnce(TASK_NAME + "." + schedule.id, new Runnable() {
          @Override
          public void run() {
            runSchedule(schedule);
          }
        }, 0, TimeUnit.SECONDS);
      }
    }
  }

  /**
   * Records due as the schedule's last run; false when it (or a later one) was recorded already.
   */
  private boolean claim(String id, long due) {
    // The node holds the due time as decimal text, e.g. "2700000".
    String path = RUNS_PATH + id;
    byte[] value = String.valueOf(due).getBytes(StandardCharsets.UTF_8);
    try {
      Stat stat = new Stat();
      byte[] last;
      try {
        // Reading with the Stat records the node's version for the conditional write below.
        last = curator.getData().storingStatIn(stat).forPath(path);
      } catch (KeeperException.NoNodeException e) {
        // This schedule has never run, so the node is created; if another node creates it first,
        // NodeExistsException leads to false.
        curator.create().creatingParentsIfNeeded().forPath(path, value);
        return true;
      }
      // A recorded due time equal to or later than this one means the run was already claimed.
      if (Long.parseLong(new String(last, StandardCharsets.UTF_8)) >= due) {
        return false;
      }
      // The write is conditional on the version read, so of two nodes that read the same old value
      // only one write succeeds; the other gets BadVersionException and returns false.
      curator.setData().withVersion(stat.getVersion()).forPath(path, value);
      return true;
    } catch (KeeperException.NodeExistsException | KeeperException.BadVersionException e) {
      return false;
    } catch (Exception e) {
      // Any other failure skips this due time rather than risk running it twice; later ticks
      // compute the same due time and try again until the next step.
      log.warn("Could not record run of schedule " + id, e);
      return false;
    }
  }

  /**
   * A failure is only logged: the due time stays claimed and the call is not retried.
   */
  private void runSchedule(Schedule schedule) {
    Call call = null;
    try {
      call = callFactory.buildCall(schedule.callParams);
      Map<String, Object> result = call.execute();
      // A result map carrying an error key counts as a failed call.
      if (result != null && result.get("error") != null) {
        log.warn("Schedule " + schedule.id + ": call " + schedule.callParams.uri + " failed: " + result.get("error"));
      } else {
        log.info("Schedule " + schedule.id + ": called " + schedule.callParams.uri);
      }
    } catch (Exception e) {
      log.warn("Schedule " + schedule.id + ": call " + schedule.callParams.uri + " failed", e);
    } finally {
      // Closes the call whenever it was built, whatever execute did.
      if (call != null) {
        call.close();
      }
    }
  }
}
