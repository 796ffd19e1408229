/*
 * Stands in for libnetworkcollector, the native collector behind DeviceInfoService and
 * NetworkCollectorService. It reads this machine: the files under a path, the processes in /proc,
 * the sockets in /proc/net/tcp, tcp6, udp and udp6, and per-uid traffic where the kernel offers it
 * (Android's /proc/net/xt_qtaguid/stats or /proc/uid_stat; otherwise the byte and segment counts
 * that sock_diag reports for the open TCP sockets, summed per owning uid). Each call answers a
 * JSON array, written with Debian's jsoncpp, whose field names are those of FileData, ProcessData,
 * NetworkSocket and UidStats.
 */
#include <jni.h>
#include <json/json.h>

#include <arpa/inet.h>
#include <dirent.h>
#include <grp.h>
#include <linux/inet_diag.h>
#include <linux/netlink.h>
#include <linux/rtnetlink.h>
#include <linux/sock_diag.h>
#include <linux/tcp.h>
#include <pwd.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#include <cctype>
#include <cstddef>
#include <cstdio>
#include <cstdlib>
#include <cstring>
#include <fstream>
#include <map>
#include <sstream>
#include <string>

namespace {

struct Traffic {
	unsigned long long rxBytes = 0, txBytes = 0, rxPackets = 0, txPackets = 0;
};

jstring toJava(JNIEnv *env, const Json::Value &value) {
	Json::StreamWriterBuilder builder;
	builder["indentation"] = "";
	// Non-ASCII text is written as \u escapes, so the result is plain ASCII for NewStringUTF.
	builder["emitUTF8"] = false;
	return env->NewStringUTF(Json::writeString(builder, value).c_str());
}

std::string permissions(mode_t mode) {
	std::string text = "----------";
	if (S_ISDIR(mode)) text[0] = 'd';
	else if (S_ISLNK(mode)) text[0] = 'l';
	else if (S_ISCHR(mode)) text[0] = 'c';
	else if (S_ISBLK(mode)) text[0] = 'b';
	else if (S_ISFIFO(mode)) text[0] = 'p';
	else if (S_ISSOCK(mode)) text[0] = 's';
	const char *rwx = "rwxrwxrwx";
	for (int i = 0; i < 9; i++) {
		if (mode & (0400 >> i)) text[i + 1] = rwx[i];
	}
	if (mode & S_ISUID) text[3] = (mode & S_IXUSR) ? 's' : 'S';
	if (mode & S_ISGID) text[6] = (mode & S_IXGRP) ? 's' : 'S';
	if (mode & S_ISVTX) text[9] = (mode & S_IXOTH) ? 't' : 'T';
	return text;
}

std::string userName(uid_t uid) {
	struct passwd entry, *result = nullptr;
	char buffer[4096];
	if (getpwuid_r(uid, &entry, buffer, sizeof(buffer), &result) == 0 && result != nullptr) return result->pw_name;
	return std::to_string(uid);
}

std::string groupName(gid_t gid) {
	struct group entry, *result = nullptr;
	char buffer[4096];
	if (getgrgid_r(gid, &entry, buffer, sizeof(buffer), &result) == 0 && result != nullptr) return result->gr_name;
	return std::to_string(gid);
}

// The modification time in local time, in the "yyyy-MM-dd HH:mm" form the Java side parses.
std::string modified(time_t when) {
	struct tm local;
	char text[32];
	localtime_r(&when, &local);
	strftime(text, sizeof(text), "%Y-%m-%d %H:%M", &local);
	return text;
}

void listFiles(const std::string &dir, bool recursive, Json::Value &out) {
	DIR *handle = opendir(dir.c_str());
	if (handle == nullptr) return;
	while (struct dirent *entry = readdir(handle)) {
		if (strcmp(entry->d_name, ".") == 0 || strcmp(entry->d_name, "..") == 0) continue;
		std::string path = dir + (dir.empty() || dir[dir.size() - 1] != '/' ? "/" : "") + entry->d_name;
		struct stat st;
		if (lstat(path.c_str(), &st) != 0) continue;
		Json::Value file;
		file["name"] = path;
		file["permissions"] = permissions(st.st_mode);
		file["owner"] = userName(st.st_uid);
		file["group"] = groupName(st.st_gid);
		file["size"] = Json::Int64(st.st_size);
		file["dateTime"] = modified(st.st_mtime);
		out.append(file);
		if (recursive && S_ISDIR(st.st_mode)) listFiles(path, true, out);
	}
	closedir(handle);
}

bool readText(const std::string &path, std::string &text) {
	std::ifstream in(path, std::ios::binary);
	if (!in) return false;
	std::ostringstream buffer;
	buffer << in.rdbuf();
	text = buffer.str();
	return true;
}

bool isNumber(const char *text) {
	if (*text == '\0') return false;
	for (; *text; text++) {
		if (!isdigit(static_cast<unsigned char>(*text))) return false;
	}
	return true;
}

// /proc/<pid>/net/tcp lists an IPv4 address as the hex of its 32-bit value in host order, and an
// IPv6 address as four such words.
std::string address(const std::string &hex) {
	char text[INET6_ADDRSTRLEN] = "";
	if (hex.size() == 8) {
		struct in_addr addr;
		addr.s_addr = static_cast<uint32_t>(strtoul(hex.c_str(), nullptr, 16));
		inet_ntop(AF_INET, &addr, text, sizeof(text));
	} else if (hex.size() == 32) {
		struct in6_addr addr;
		for (int i = 0; i < 4; i++) {
			uint32_t word = static_cast<uint32_t>(strtoul(hex.substr(i * 8, 8).c_str(), nullptr, 16));
			memcpy(&addr.s6_addr[i * 4], &word, 4);
		}
		inet_ntop(AF_INET6, &addr, text, sizeof(text));
	}
	return text;
}

const char *stateName(int state) {
	static const char *names[] = {"UNKNOWN", "ESTABLISHED", "SYN_SENT", "SYN_RECV", "FIN_WAIT1", "FIN_WAIT2",
			"TIME_WAIT", "CLOSE", "CLOSE_WAIT", "LAST_ACK", "LISTEN", "CLOSING"};
	return state > 0 && state < 12 ? names[state] : names[0];
}

void readSockets(const char *protocol, Json::Value &out) {
	std::ifstream in(std::string("/proc/net/") + protocol);
	std::string line;
	if (!std::getline(in, line)) return;
	while (std::getline(in, line)) {
		char local[33], remote[33];
		unsigned localPort, remotePort, state;
		unsigned long uid;
		if (sscanf(line.c_str(), " %*d: %32[0-9A-Fa-f]:%x %32[0-9A-Fa-f]:%x %x %*s %*s %*s %lu", local, &localPort, remote,
				&remotePort, &state, &uid) != 6) continue;
		Json::Value socket;
		socket["protocol"] = protocol;
		socket["localAddress"] = address(local);
		socket["localPort"] = localPort;
		socket["remoteAddress"] = address(remote);
		socket["remotePort"] = remotePort;
		socket["state"] = stateName(static_cast<int>(state));
		socket["uid"] = Json::UInt64(uid);
		out.append(socket);
	}
}

// Android's per-uid counters: only the untagged rows (tag 0x0) carry each uid's total.
bool readQtaguid(std::map<unsigned long, Traffic> &byUid) {
	std::ifstream in("/proc/net/xt_qtaguid/stats");
	std::string line;
	if (!std::getline(in, line)) return false;
	while (std::getline(in, line)) {
		char tag[32];
		unsigned long uid;
		unsigned long long rxBytes, rxPackets, txBytes, txPackets;
		if (sscanf(line.c_str(), "%*u %*s %31s %lu %*u %llu %llu %llu %llu", tag, &uid, &rxBytes, &rxPackets, &txBytes,
				&txPackets) != 6 || strcmp(tag, "0x0") != 0) continue;
		Traffic &traffic = byUid[uid];
		traffic.rxBytes += rxBytes;
		traffic.rxPackets += rxPackets;
		traffic.txBytes += txBytes;
		traffic.txPackets += txPackets;
	}
	return true;
}

// Older Android kernels: /proc/uid_stat/<uid>/tcp_rcv and tcp_snd, bytes only.
bool readUidStat(std::map<unsigned long, Traffic> &byUid) {
	DIR *dir = opendir("/proc/uid_stat");
	if (dir == nullptr) return false;
	while (struct dirent *entry = readdir(dir)) {
		if (!isNumber(entry->d_name)) continue;
		std::string base = std::string("/proc/uid_stat/") + entry->d_name + "/";
		std::string rcv, snd;
		if (!readText(base + "tcp_rcv", rcv) || !readText(base + "tcp_snd", snd)) continue;
		Traffic &traffic = byUid[strtoul(entry->d_name, nullptr, 10)];
		traffic.rxBytes = strtoull(rcv.c_str(), nullptr, 10);
		traffic.txBytes = strtoull(snd.c_str(), nullptr, 10);
	}
	closedir(dir);
	return true;
}

// Linux: asks sock_diag for every TCP socket of one family with its tcp_info, and adds the
// socket's received and acknowledged bytes and its segments to its owner's totals.
bool readSockDiag(int family, std::map<unsigned long, Traffic> &byUid) {
	int fd = socket(AF_NETLINK, SOCK_DGRAM | SOCK_CLOEXEC, NETLINK_SOCK_DIAG);
	if (fd < 0) return false;

	struct {
		struct nlmsghdr header;
		struct inet_diag_req_v2 request;
	} message;
	memset(&message, 0, sizeof(message));
	message.header.nlmsg_len = sizeof(message);
	message.header.nlmsg_type = SOCK_DIAG_BY_FAMILY;
	message.header.nlmsg_flags = NLM_F_REQUEST | NLM_F_DUMP;
	message.request.sdiag_family = static_cast<__u8>(family);
	message.request.sdiag_protocol = IPPROTO_TCP;
	message.request.idiag_states = ~0U;
	message.request.idiag_ext = 1 << (INET_DIAG_INFO - 1);

	struct sockaddr_nl kernel;
	memset(&kernel, 0, sizeof(kernel));
	kernel.nl_family = AF_NETLINK;
	bool ok = sendto(fd, &message, sizeof(message), 0, reinterpret_cast<struct sockaddr *>(&kernel), sizeof(kernel)) >= 0;

	static char buffer[32768];
	bool done = !ok;
	while (!done) {
		ssize_t length = recv(fd, buffer, sizeof(buffer), 0);
		if (length <= 0) {
			ok = false;
			break;
		}
		for (struct nlmsghdr *header = reinterpret_cast<struct nlmsghdr *>(buffer); NLMSG_OK(header, length);
				header = NLMSG_NEXT(header, length)) {
			if (header->nlmsg_type == NLMSG_DONE) {
				done = true;
				break;
			}
			if (header->nlmsg_type == NLMSG_ERROR) {
				ok = false;
				done = true;
				break;
			}
			struct inet_diag_msg *diag = static_cast<struct inet_diag_msg *>(NLMSG_DATA(header));
			int attributesLength = static_cast<int>(header->nlmsg_len - NLMSG_LENGTH(sizeof(*diag)));
			for (struct rtattr *attribute = reinterpret_cast<struct rtattr *>(diag + 1); RTA_OK(attribute, attributesLength);
					attribute = RTA_NEXT(attribute, attributesLength)) {
				if (attribute->rta_type != INET_DIAG_INFO) continue;
				if (RTA_PAYLOAD(attribute) < offsetof(struct tcp_info, tcpi_segs_in) + sizeof(__u32)) continue;
				struct tcp_info info;
				memset(&info, 0, sizeof(info));
				memcpy(&info, RTA_DATA(attribute), RTA_PAYLOAD(attribute) < sizeof(info) ? RTA_PAYLOAD(attribute) : sizeof(info));
				Traffic &traffic = byUid[diag->idiag_uid];
				traffic.rxBytes += info.tcpi_bytes_received;
				traffic.txBytes += info.tcpi_bytes_acked;
				traffic.rxPackets += info.tcpi_segs_in;
				traffic.txPackets += info.tcpi_segs_out;
			}
		}
	}
	close(fd);
	return ok;
}

}  // namespace

extern "C" {

JNIEXPORT jstring JNICALL Java_com_obvoza_components_services_device_1info_DeviceInfoService_nativeCollectFileList(
		JNIEnv *env, jobject, jstring path, jboolean recursive) {
	Json::Value files(Json::arrayValue);
	if (path != nullptr) {
		const char *chars = env->GetStringUTFChars(path, nullptr);
		listFiles(chars, recursive == JNI_TRUE, files);
		env->ReleaseStringUTFChars(path, chars);
	}
	return toJava(env, files);
}

JNIEXPORT jstring JNICALL Java_com_obvoza_components_services_device_1info_DeviceInfoService_nativeCollectProcessInfo(
		JNIEnv *env, jobject) {
	Json::Value processes(Json::arrayValue);
	DIR *proc = opendir("/proc");
	if (proc != nullptr) {
		while (struct dirent *entry = readdir(proc)) {
			if (!isNumber(entry->d_name)) continue;
			std::string base = std::string("/proc/") + entry->d_name + "/";
			std::string stat, status, cmdline;
			if (!readText(base + "stat", stat) || !readText(base + "status", status)) continue;
			// stat is "pid (comm) state ppid ..."; comm may itself hold parentheses.
			size_t open = stat.find('('), close = stat.rfind(')');
			if (open == std::string::npos || close == std::string::npos || close < open) continue;
			int ppid = 0;
			sscanf(stat.c_str() + close + 1, " %*c %d", &ppid);
			unsigned long uid = 0;
			size_t uidLine = status.find("\nUid:");
			if (uidLine != std::string::npos) uid = strtoul(status.c_str() + uidLine + 5, nullptr, 10);
			std::string name = stat.substr(open + 1, close - open - 1);
			if (readText(base + "cmdline", cmdline) && !cmdline.empty() && cmdline[0] != '\0') name = cmdline.c_str();

			Json::Value process;
			process["pid"] = atoi(entry->d_name);
			process["ppid"] = ppid;
			process["uid"] = Json::UInt64(uid);
			process["name"] = name;
			processes.append(process);
		}
		closedir(proc);
	}
	return toJava(env, processes);
}

JNIEXPORT jstring JNICALL Java_com_obvoza_components_services_device_1info_NetworkCollectorService_nativeCollectSockets(
		JNIEnv *env, jobject) {
	Json::Value sockets(Json::arrayValue);
	const char *protocols[] = {"tcp", "tcp6", "udp", "udp6"};
	for (const char *protocol : protocols) readSockets(protocol, sockets);
	return toJava(env, sockets);
}

JNIEXPORT jstring JNICALL Java_com_obvoza_components_services_device_1info_NetworkCollectorService_nativeCollectTrafficStats(
		JNIEnv *env, jobject) {
	std::map<unsigned long, Traffic> byUid;
	if (!readQtaguid(byUid) && !readUidStat(byUid)) {
		readSockDiag(AF_INET, byUid);
		readSockDiag(AF_INET6, byUid);
	}
	Json::Value stats(Json::arrayValue);
	for (const auto &entry : byUid) {
		Json::Value uidStats;
		uidStats["uid"] = Json::UInt64(entry.first);
		uidStats["rxBytes"] = Json::UInt64(entry.second.rxBytes);
		uidStats["txBytes"] = Json::UInt64(entry.second.txBytes);
		uidStats["rxPackets"] = Json::UInt64(entry.second.rxPackets);
		uidStats["txPackets"] = Json::UInt64(entry.second.txPackets);
		stats.append(uidStats);
	}
	return toJava(env, stats);
}

}  // extern "C"
