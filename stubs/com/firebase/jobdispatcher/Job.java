/*
 * Stand-in for Firebase JobDispatcher's job (see FirebaseJobDispatcher in this folder). Lifetime,
 * recurrence and replacement are taken as given: the driver schedules one run, replacing the last.
 */
package com.firebase.jobdispatcher;

/**
 * setLifetime, setRecurring and setReplaceCurrent ignore their arguments in this stub, unlike
 * Firebase JobDispatcher, whose jobs keep those settings.
 */
public class Job {

    private final Class<? extends JobService> service;
    private final String tag;
    private final JobTrigger.ExecutionWindowTrigger trigger;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        trigger = builder.trigger;
    }

    public Class<? extends JobService> getService() {
        return service;
    }

    public String getTag() {
        return tag;
    }

    public JobTrigger.ExecutionWindowTrigger getTrigger() {
        return trigger;
    }

    public static class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private JobTrigger.ExecutionWindowTrigger trigger;

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setTrigger(JobTrigger.ExecutionWindowTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
