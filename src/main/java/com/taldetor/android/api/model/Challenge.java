/*
 * Models a challenge between a contender and a contestant in one app mode and level, holding the
 * users, their scores, stake and price, timestamps, a free-form context map and a state string.
 * init reads the JSON form and picks the winner by comparing winner_id with the contestant's id;
 * toJson writes the challenge back with dates in Formats.longDateFormat. The state string drives
 * the rules: the is-methods compare it case-insensitively, and accept and setContenderScore check
 * it before changing it. A challenge built with no arguments starts as "created" with the current
 * time.
 */
package com.taldetor.android.api.model;

import com.taldetor.android.util.Formats;
import com.taldetor.android.util.JsonUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Challenge {
	private Integer id;
	private String state;
	private Integer mode;
	private Integer level;
	private Integer appId;
	private User contestant;
	private User looser;
	private User winner;
	private User contender;
	private Score contestantScore;
	private Score contenderScore;
	private Money stake;
	private Money price;
	private Date createdAt;
	private Date completedAt;
	/**
	 * A raw map built from the JSON "context" object by JsonUtils.toMapWithThrows and written back
	 * with JsonUtils.toJson.
	 */
	private HashMap context;

	/**
	 * Unlike the no-argument constructor, this leaves state and createdAt null unless the JSON
	 * supplies them.
	 */
	public Challenge(JSONObject json) throws JSONException, ParseException {
		init(json);
	}
	
	public Challenge() {
		super();
		setState("created");
		setCreatedAt(new Date());
	}
	
	public void init(JSONObject json) throws JSONException, ParseException {
		if (json.has("id"))
			setId(json.getInt("id"));
		if (json.has("state"))
			setState(json.getString("state"));
		if (json.has("mode"))
			setMode(json.getInt("mode"));
		if (json.has("level"))
			setLevel(json.getInt("level"));
		if (json.has("app_id"))
			setAppId(json.getInt("app_id"));

		if (json.has("contestant"))
			setContestant(new User(json.getJSONObject("contestant")));
		if (json.has("contender"))
			setContender(new User(json.getJSONObject("contender")));
		// The "winner" key only triggers the resolution; the id itself is read from "winner_id",
		// which must also be present or getInt throws. Contestant and contender must already be
		// set, either earlier in this call or before it.
		if (json.has("winner")) {
			if (getContestant() == null || getContender() == null) {
				throw new JSONException(
						"winner present but missing contender or contestant");
			}
			int wid = json.getInt("winner_id");
			// Any winner_id other than the contestant's id makes the contender the winner. For
			// example, with contestant 7 and contender 9, winner_id 7 gives contestant wins and
			// contender loses, while 9 or 12 gives the contender the win.
			if (wid == getContestant().getId().intValue()) {
				setWinner(getContestant());
				setLooser(getContender());
			} else {
				setWinner(getContender());
				setLooser(getContestant());
			}
		}

		// assigned directly: the setter also changes the challenge state
		if (json.has("contender_score"))
			contenderScore = new Score(json.getJSONObject("contender_score"));
		if (json.has("contestant_score"))
			setContestantScore(new Score(json
					.getJSONObject("contestant_score")));

		if (json.has("stake"))
			setStake(new Money(json.getJSONObject("stake")));
		if (json.has("price"))
			setPrice(new Money(json.getJSONObject("price")));

    // A parse failure is rethrown as JSONException, so these date blocks surface as JSON errors
    // rather than ParseException.
    if (json.has("created_at")) {
      try {
        setCreatedAt(Formats.longDateFormat.parse(json.getString("created_at")));
      } catch (ParseException pe) {
        throw new JSONException("Invalid format of creation date");
      }
    }
		if (json.has("completed_at")) {
			try {
				setCompletedAt(Formats.longDateFormat.parse(json.getString("completed_at")));
			} catch (ParseException pe) {
				throw new JSONException("Invalid format of completion date");
			}
		}
		
		// The isNull check makes an explicit JSON null leave context unchanged instead of failing
		// in getJSONObject.
		if (json.has("context") && !json.isNull("context")) {
			JSONObject jcontext = json.getJSONObject("context");
			setContext(JsonUtils.toMapWithThrows(jcontext));	
		}
	}

	/**
	 * org.json drops a key when its value is put as null, so an unset id, state, mode, level or
	 * app id leaves its key out of the result.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", getId());
		json.put("state", getState());
		json.put("mode", getMode());
		json.put("level", getLevel());
		json.put("app_id", getAppId());

		if (getContestant() != null)
			json.put("contestant", getContestant().toJson());
		if (getContender() != null)
			json.put("contender", getContender().toJson());
		if (getWinner() != null)
			json.put("winner", getWinner().toJson());
		// Written under "looser", but init never reads this key; when read back, the loser is
		// rebuilt from winner_id.
		if (looser != null)
			json.put("looser", looser.toJson());

		if (getContestantScore() != null)
			json.put("contestant_score", getContestantScore().toJson());
		if (getContenderScore() != null)
			json.put("contender_score", getContenderScore().toJson());

		if (getStake() != null)
			json.put("stake", getStake().toJson());
		if (getPrice() != null)
			json.put("price", getPrice().toJson());

		// createdAt is formatted with no null check, unlike completedAt below.
		json.put("created_at", Formats.longDateFormat.format(getCreatedAt()));
		if (getCompletedAt() != null)
			json.put("completed_at",
					Formats.longDateFormat.format(getCompletedAt()));
		if (getContext() != null)
			json.put("context", JsonUtils.toJson(getContext()));

		return json;
	}

  
	/**
	 * The guard applies only when the state is neither open nor ready: an accepted challenge
	 * cannot be rejected, a rejected one cannot be accepted, and repeating the same answer is
	 * allowed. In open or ready, either answer goes through. In every allowed case, localUser
	 * becomes the contestant before the state changes. For example, from "created", accept(u,
	 * true) sets u as contestant and the state to "accepted".
	 */
	public void accept(User localUser, boolean accept) {
	  if (!isOpen() && !isReady()) {
	    if (isAccepted() && !accept) {
	      throw new IllegalStateException("Can not accept a rejected challenge");
	    }
	    if (isRejected() && accept) {
	      throw new IllegalStateException("Can not reject a accepted challenge");
	    }
	  }
	  setContestant(localUser);
	  setState(accept ? "accepted" : "rejected");
	}
	/**
	 * equalsIgnoreCase returns false for null, so a challenge whose state was never set answers
	 * false to every is-method.
	 */
	public boolean isAccepted() {
	  return "accepted".equalsIgnoreCase(getState());
	}
	
	public boolean isReady() {
    return "ready".equalsIgnoreCase(getState());
  }
	
	public boolean isCancelled() {
    return "cancelled".equalsIgnoreCase(getState());
  }
	
	public boolean isComplete() {
    return "complete".equalsIgnoreCase(getState());
  }
	
	public boolean isCreated() {
    return "created".equalsIgnoreCase(getState());
  }
	
	public boolean isDone() {
    return "done".equalsIgnoreCase(getState());
  }
	
	public boolean isInvalid() {
    return "invalid".equalsIgnoreCase(getState());
  }
	
	public boolean isInvited() {
    return "invited".equalsIgnoreCase(getState());
  }
	
	public boolean isOpen() {
    return "open".equalsIgnoreCase(getState());
  }
	
	public boolean isRejected() {
    return "rejected".equalsIgnoreCase(getState());
  }
	
	public User getContender() {
		return contender;
	}

	public void setContender(User contender) {
		this.contender = contender;
	}

	public Score getContenderScore() {
		return contenderScore;
	}

	/**
	 * Meant to be called while the state is still "created". On success it moves to "assigned"
	 * when a contestant is already set, and to "open" otherwise; a fresh new Challenge() with no
	 * contestant goes from created to open.
	 */
	public void setContenderScore(Score contenderScore) {
		this.contenderScore = contenderScore;
		if (!isCreated()) {
		  throw new IllegalStateException("Contender score should be set to newly reated Challenge and only once");
		}
		if (getContestant() != null) {
		  setState("assigned");
		} else {
		  setState("open");
		}
	}

	public User getContestant() {
		return contestant;
	}

	public void setContestant(User contestant) {
		this.contestant = contestant;
	}

	public Score getContestantScore() {
		return contestantScore;
	}

	public void setContestantScore(Score contestantScore) {
		this.contestantScore = contestantScore;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getMode() {
		return mode;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Money getStake() {
		return stake;
	}

	public void setStake(Money stake) {
		this.stake = stake;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Integer getAppId() {
		return appId;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public User getWinner() {
		return winner;
	}

	public void setWinner(User winner) {
		this.winner = winner;
	}

	public User getLooser() {
		return looser;
	}

	public void setLooser(User looser) {
		this.looser = looser;
	}

	public Date getCompletedAt() {
		return completedAt;
	}

	public void setCompletedAt(Date completedAt) {
		this.completedAt = completedAt;
	}

	public Money getPrice() {
		return price;
	}

	public void setPrice(Money price) {
		this.price = price;
	}

	public HashMap getContext() {
		return context;
	}

	public void setContext(HashMap context) {
		this.context = context;
	}
}
