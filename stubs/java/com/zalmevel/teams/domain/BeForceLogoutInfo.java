// Stand-in for the eteams IM module's forced-logout notice (com.zalmevel.teams.domain, part of a separately
// built library served by no registry): sent when the account signs in elsewhere. No one signs in here.
package com.zalmevel.teams.domain;

public class BeForceLogoutInfo {
}
