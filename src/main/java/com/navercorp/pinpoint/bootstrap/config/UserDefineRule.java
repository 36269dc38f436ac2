/*
 * Builds a rule from "key=value" lines, taking the pattern and the name from the values and the
 * rule number from the key.
 */
package com.navercorp.pinpoint.bootstrap.config;

import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserDefineRule {

	private final static PLogger logger = PLoggerFactory.getLogger(UserDefineRule.class.getName());

	private int ruleNo = 0;
	private String pattern;
	private String name;
	
	public int getRuleNo() {
		return ruleNo;
	}
	public String getPattern() {
		return pattern;
	}
	public String getName() {
		return name;
	}
	
	/**
	 * Only the text between the first and second "=" is kept, so "rule3.pattern=a=b" stores "a". A
	 * line without "=" throws ArrayIndexOutOfBoundsException.
	 */
	public void setPatternLine(String line){
		String[] patternArray = line.split("=");
		this.pattern = patternArray[1];
		calculateRuleNo(patternArray);
	}
	
	public void setRuleNo(int ruleNo) {
		this.ruleNo = ruleNo;
	}
	public void setNameLine(String line) {
		String[] nameArray = line.split("=");
		this.name = nameArray[1];
		calculateRuleNo(nameArray);
	}
	
	// takes the first number in the key part of the line as the rule number
	private void calculateRuleNo(String[] array){
		// The first key that yields a number fixes ruleNo, and later lines cannot change it. The
		// key must start with a non-digit: "rule12.name" gives 12, while "12rule" leaves 0. Digits
		// too large for an int make parseInt throw NumberFormatException.
		if(ruleNo == 0){
			Pattern p = Pattern.compile("^\\D+(\\d+).*");
			Matcher m = p.matcher(array[0]);
			if (m.matches()) {
				this.ruleNo = Integer.parseInt(m.group(1));
			}
		}	
	}

	public boolean equals(Object obj){
		if(super.equals(obj)){
			return true;
		}
		if (!(obj instanceof UserDefineRule)) {
			return false;
		}
		UserDefineRule other = (UserDefineRule) obj;
		// Equality depends only on the rule number, so all rules still at 0 count as equal.
		// hashCode hashes the same field to stay consistent with this.
		if(this.ruleNo == other.ruleNo){
			return true;
		}
		
		return false;
	}
	
	public int hashCode(){
		return Objects.hash(this.ruleNo);
	}
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
	public void setName(String name) {
		this.name = name;
	}
}
