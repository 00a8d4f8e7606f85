/*
 * Turns the server's JSON reply into a SurveyPayload and records session state in PreferenceStore
 * as it goes. A reply with a participant must also carry a sample with a sampleConfiguration,
 * which parseSample turns into InvitationData. A reply without a participant only marks the user
 * blocked. Every reply needs doNotAskUntil. Values are stored before later checks, so a reply that
 * throws can still leave earlier preferences changed.
 */
package de.b.a.log;

import android.content.Context;

import de.b.a.model.InvitationData;
import de.b.a.model.Sample;
import de.b.a.model.SurveyPayload;

import org.json.JSONObject;

/**
 * Parses Member Data from JSON Response.
 */
public class SessionParser {

    /**
     * Parses SurveyUser and Invitation from JSON Response.
     * @param json json data sent from Server
     * @return data model object
     * @throws Exception if json contains no valid member data
     */
    public static SurveyPayload parseSession(Context context, String json) throws Exception {
        JSONObject rootObject = new JSONObject(json);
        SurveyPayload surveyData = SurveyPayload.create();

        // check if a participants is already in the sample
        if (rootObject.has("participant")) {
        	Logger.debug("IRLSession", "User found in the sample.");
            JSONObject participant = rootObject.getJSONObject("participant");
            
            // A participant in the reply clears the blocked flag that replies without one set.
            PreferenceStore.setBoolean(context, "is_blocked", false);

            surveyData.setTitle(participant.getString("participantIdentifier"));

            PreferenceStore.setString(context, "participantIdentifier", participant.getString("participantIdentifier"));

            // Tester Until Date
            long testerUntil = 0;
            // testerUntil stays 0 when absent, so any older stored value is overwritten with 0
            // below.
            if (participant.has("testerUntil")) {
                surveyData.setTimestamp(testerUntil = participant.getLong("testerUntil"));
            }
            // A missing tester field counts as false.
            boolean isTester = participant.has("tester") && participant.getBoolean("tester");
            PreferenceStore.setBoolean(context, "tester", isTester);

            PreferenceStore.setLong(context,"testerUntil", testerUntil);

            // Sample
            if (!rootObject.has("sample")) {
                throw new Exception("sample not found in response");
            }

            JSONObject sample = rootObject.getJSONObject("sample");

            if (!sample.has("sampleConfiguration")) {
                throw new Exception("No sample configuration found in the sample");
            }
            Sample exploringSample = Sample.create();
            // sampleIdentifier and isActive are required; the JSON getters throw when they are
            // missing.
            exploringSample.setSampleIdentifier(sample.getString("sampleIdentifier"));

            PreferenceStore.setString(context, "sampleIdentifier", exploringSample.getSampleIdentifier());
            exploringSample.setParticipating(sample.getBoolean("isActive"));

            // parseSample returns null instead of throwing, so its failure is turned into an
            // exception here.
            InvitationData creationData = parseSample(context, sample.getJSONObject("sampleConfiguration"));
            if (creationData != null) {
                // embed App Logo into sample
                if (rootObject.has("appLogo")) {
                    // The logo is optional, and only its logoUrl is copied into the invitation.
                    creationData.setLogoUrl(rootObject.getJSONObject("appLogo").getString("logoUrl"));
                }
                exploringSample.setInvitation(creationData);
                surveyData.setSample(exploringSample);
            } else {
                // sample configuration could not be parsed
                throw new Exception("Missing Sample Configuration Data.");
            }

        } else {
        	// Without a participant, the payload keeps no sample and the user is marked blocked.
        	PreferenceStore.setBoolean(context, "is_blocked", true);
        }

        // Do Not Ask Until Date is required in every response.
        long doNotAskUntil;
        // This is checked after the participant branch, so a missing field throws only once those
        // preferences are written.
        if (!rootObject.has("doNotAskUntil")) {
            throw new Exception("Missing DO NOT ASK UNTIL Field");
        } else {
            doNotAskUntil = rootObject.getLong("doNotAskUntil");
        }
        
        //save survey invitation id
        if(rootObject.has("surveyInvitationId"))
        	PreferenceStore.setString(context, "surveyInvitationId", rootObject.getString("surveyInvitationId"));
        
        // OptOutLock adds the optOutBlockingTime stored by parseSample to this value. For example,
        // 1000 and 500 keep the user locked until the clock reaches 1500 ms.
        PreferenceStore.setLong(context,"doNotAskUntil", doNotAskUntil);

        return surveyData;
    }

    /**
     * Any missing or mistyped field is logged and makes the whole configuration null.
     * optOutBlockingTime is saved only when every earlier field read succeeded.
     */
    private static InvitationData parseSample(Context context, JSONObject sample) {
        try {
            InvitationData invitation = InvitationData.create();
            invitation.setSurveyTitle(sample.getString("surveyURL"));
            invitation.setLanguage(sample.getString("invitationText"));
            invitation.setSurveyUrl(sample.getString("invitationTitle"));
            invitation.setCountry(sample.getString("participateButtonText"));
            invitation.setScreenName(sample.getString("doNotParticipateButtonText"));
            invitation.setExpiry(sample.getLong("blockingTime"));
            invitation.setDescription(sample.getString("optOutButtonText"));
            PreferenceStore.setLong(context, "optOutBlockingTime", sample.getLong("optOutBlockingTime"));
            return invitation;
        } catch (Exception ex) {
            Logger.error("JSON Parser Error", ex.getMessage());
            return null;
        }
    }
}
